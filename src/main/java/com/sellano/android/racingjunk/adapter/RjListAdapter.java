/*
 * Base list adapter that keeps its items in its own list and leaves row views to subclasses; item
 * ids come from each item's getId, so selection code can key on them.
 */
package com.sellano.android.racingjunk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellano.android.racingjunk.data.ListDisplayable;

import java.util.ArrayList;
import java.util.List;

public abstract class RjListAdapter<T extends ListDisplayable> extends BaseAdapter {
    final private int INVALID_ID = -1;
    private List<T> items = new ArrayList<T>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        // Returns the backing list itself, so changes made through it reach the adapter but cause
        // no redraw until notifyDataSetChanged is called.
        return items;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).getId();
        }
        // Positions outside the list, such as -1 or size(), yield -1 instead of throwing.
        return INVALID_ID;
    }

    @Override
    abstract public View getView(int position, View convertView, ViewGroup parent);

    public void add(T item) {
        items.add(item);
    }

    public void addAll(List<? extends T> item) {
        items.addAll(item);
    }

    public void setItems(List<T> items) {
        // Copies the given elements rather than keeping the caller's list, then notifies; add and
        // addAll above do not notify.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
