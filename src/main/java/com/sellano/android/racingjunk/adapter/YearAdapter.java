package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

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
