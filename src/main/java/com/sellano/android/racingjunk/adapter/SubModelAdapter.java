package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sellano.android.racingjunk.data.SubModel;

import java.util.List;

/**
 * Spinner adapter over ACES submodels; each row shows the submodel name.
 */
public class SubModelAdapter extends ArrayAdapter<SubModel> {

	public SubModelAdapter(Context context, int resource, List<SubModel> subModels) {
		super(context, resource, subModels);
	}

	/**
	 * Position of the submodel with this id, or 0 when no entry has it.
	 */
	public int getPositionById(int subModelId) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getSubModelId() == subModelId) {
				return i;
			}
		}
		return 0;
	}
}
