package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellano.android.racingjunk.data.Make;

import java.util.List;

/**
 * Spinner adapter over ACES makes; each row shows the make name.
 */
public class MakeAdapter extends ArrayAdapter<Make> {

	public MakeAdapter(Context context, int resource, List<Make> makes) {
		super(context, resource, makes);
	}

	/**
	 * The layout's root must be a TextView, as in android.R.layout.simple_spinner_item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getMakeName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getMakeName());
		return view;
	}

	/**
	 * Position of the make with this id, or 0 when no entry has it.
	 */
	public int getPositionById(int makeId) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getMakeId() == makeId) {
				return i;
			}
		}
		return 0;
	}
}
