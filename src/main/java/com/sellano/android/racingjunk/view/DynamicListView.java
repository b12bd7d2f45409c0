package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that also keeps a reference to the rows it shows, as handed over by the list fragments
 * after each page is loaded.
 */
public class DynamicListView<T> extends ListView {

	private List<T> listItems = new ArrayList<T>();

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list is kept by reference, not copied; callers pass the adapter's own list so both see
	 * the same rows.
	 */
	@SuppressWarnings("unchecked")
	public void setListItems(List listItems) {
		this.listItems = listItems;
	}
}
