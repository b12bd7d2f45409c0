package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellano.android.racingjunk.data.LookUpList;

import java.util.List;

/**
 * Spinner adapter over LookUpList countries; each row shows the country name.
 */
public class CountryAdapter extends ArrayAdapter<LookUpList.Country> {

	public CountryAdapter(Context context, int resource, List<LookUpList.Country> countries) {
		super(context, resource, countries);
	}

	/**
	 * The layout's root must be a TextView, as in android.R.layout.simple_spinner_item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}

	/**
	 * Position of the country with this code, ignoring case, or 0 when no entry has it, so
	 * the spinner falls back to its first entry. A null code matches nothing.
	 */
	public int getPositionByCode(String code) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getCode().equalsIgnoreCase(code)) {
				return i;
			}
		}
		return 0;
	}
}
