package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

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
