package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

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
	 * The layout's root must be a TextView, as in android.R.layout.simple_spinner_item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getSubModelName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getSubModelName());
		return view;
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
