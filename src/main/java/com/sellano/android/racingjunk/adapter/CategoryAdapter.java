package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sellano.android.racingjunk.data.Category;

import java.util.List;

/**
 * Spinner adapter over categories; each row shows the category name.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

	public CategoryAdapter(Context context, int resource, List<Category> categories) {
		super(context, resource, categories);
	}

	/**
	 * Position of the category with this id, or 0 when no entry has it.
	 */
	public int getPositionById(long id) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getId() == id) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Position of the category with this name, ignoring case, or 0 when no entry has it. The
	 * name must not be null.
	 */
	public int getPositionByName(String name) {
		for (int i = 0; i < getCount(); i++) {
			if (name.equalsIgnoreCase(getItem(i).getName())) {
				return i;
			}
		}
		return 0;
	}
}
