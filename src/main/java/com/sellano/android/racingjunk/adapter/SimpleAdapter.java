/*
 * Generic list adapter that draws every row through one ListItemStyler and can cap how many rows
 * it reports. Its mutators edit the backing list directly and none of them call
 * notifyDataSetChanged, so callers must do that after a change.
 */
package com.sellano.android.racingjunk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sellano.android.racingjunk.data.ListDisplayable;
import com.sellano.android.racingjunk.styler.ListItemStyler;

public class SimpleAdapter<T extends ListDisplayable> extends RjListAdapter<T> {

    private ListItemStyler<ListDisplayable> styler;
    private int MAX_SIZE = -1;

    public SimpleAdapter(Activity activity, ListItemStyler styler, int maxSize) {
        this.styler = styler;
        MAX_SIZE = maxSize;
    }

    public SimpleAdapter(Activity activity, ListItemStyler styler) {
        this(activity, styler, -1);
    }

    @Override
    public int getCount() {
        // Any negative cap shows every item; with a cap of 5, a list of 8 items shows 5 rows and a
        // list of 3 items shows 3.
        return MAX_SIZE > -1 ? Math.min(super.getCount(), MAX_SIZE) : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = styler.getView(convertView, parent, getItem(position));
        styler.bindView(position, view, getItem(position));
        return view;
    }

    /**
     * Skips an item that is already present, as judged by equals.
     */
    public void addItem(T item) {
        if (!getItems().contains(item)) {
            getItems().add(item);
        }
    }

    public void addItem(int position, T item) {
        if (!getItems().contains(item)) {
            getItems().add(position, item);
        }
    }

    /**
     * Removing an equal item first makes the item move to the new position instead of appearing
     * twice; an item that is not present is simply inserted.
     */
    public void setItem(int position, T item) {
        getItems().remove(item);
        getItems().add(position, item);
    }

    public void removeItem(T item) {
        getItems().remove(item);
    }

    public void removeItemAtPosition(int position) {
        getItems().remove(position);
    }

    public void clear() {
        getItems().clear();
    }

}
