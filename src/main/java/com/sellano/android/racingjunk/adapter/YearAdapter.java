package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellano.android.racingjunk.data.Year;

import java.util.List;

/**
 * Spinner adapter over ACES years; each row shows the year text.
 */
public class YearAdapter extends ArrayAdapter<Year> {

	public YearAdapter(Context context, int resource, List<Year> years) {
		super(context, resource, years);
	}

	/**
	 * The layout's root must be a TextView, as in android.R.layout.simple_spinner_item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getYear());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getYear());
		return view;
	}

	/**
	 * Position of the entry whose text is this year, e.g. 1969 finds "1969", or 0 when no entry
	 * has it.
	 */
	public int getPositionById(int year) {
		for (int i = 0; i < getCount(); i++) {
			if (Integer.toString(year).equals(getItem(i).getYear())) {
				return i;
			}
		}
		return 0;
	}
}
