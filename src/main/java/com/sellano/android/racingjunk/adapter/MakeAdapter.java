package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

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
