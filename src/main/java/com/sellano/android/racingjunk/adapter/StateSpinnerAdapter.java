package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sellano.android.racingjunk.data.LookUpList;

import java.util.List;

/**
 * Spinner adapter over LookUpList states; each row shows the state name.
 */
public class StateSpinnerAdapter extends ArrayAdapter<LookUpList.State> {

	public StateSpinnerAdapter(Context context, int resource, List<LookUpList.State> states) {
		super(context, resource, states);
	}

	/**
	 * Position of the state with this two-letter code, ignoring case, or 0 when no entry has
	 * it.
	 */
	public int getPositionByCode(String code) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getCode().equalsIgnoreCase(code)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Position of the state with this full name, ignoring case, or 0 when no entry has it.
	 */
	public int getPositionByName(String name) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}
}
