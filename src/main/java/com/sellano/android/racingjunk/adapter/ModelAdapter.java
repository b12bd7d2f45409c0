package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sellano.android.racingjunk.data.Model;

import java.util.List;

/**
 * Spinner adapter over ACES models; each row shows the model name.
 */
public class ModelAdapter extends ArrayAdapter<Model> {

	public ModelAdapter(Context context, int resource, List<Model> models) {
		super(context, resource, models);
	}

	/**
	 * Position of the model with this id, or 0 when no entry has it.
	 */
	public int getPositionById(int modelId) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getModelId() == modelId) {
				return i;
			}
		}
		return 0;
	}
}
