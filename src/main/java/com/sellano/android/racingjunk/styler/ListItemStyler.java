/*
 * Contract for list-row stylers: getView supplies a reusable row view, and bindView fills that
 * view from one data item.
 */
package com.sellano.android.racingjunk.styler;

import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.data.ListDisplayable;

public interface ListItemStyler<S extends ListDisplayable> {
    public View getView(View convertView, ViewParent viewParent, S data);

    public void bindView(int position, View view, S data);
}
