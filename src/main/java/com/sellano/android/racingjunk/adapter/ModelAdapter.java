package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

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
	 * The layout's root must be a TextView, as in android.R.layout.simple_spinner_item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getModelName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getModelName());
		return view;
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
