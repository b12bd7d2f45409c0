package com.sellano.android.racingjunk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.styler.AdStyler;
import com.sellano.android.racingjunk.styler.ViewHolder;

/*
 * Handles ads with multiple layouts, and shows a checkbox if multi-select is on
 */
public class AdAdapter extends MultiChoiceAdapter<Ad> implements
		View.OnClickListener {

	private AdStyler styler;

	public AdAdapter(AdStyler styler) {
		this.styler = styler;
	}

	public AdAdapter(Activity activity) {
		styler = new AdStyler(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Ad data = (Ad) getItem(position);

		View view = styler.getView(convertView, parent, data);
		styler.bindView(position, view, data);

		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.setVisible(R.id.img_edit_flag, editModeOn);

		// important: for checkable views to work we must check the view items
		// and can not check list items
		final CheckedTextView checkBox = (CheckedTextView) viewHolder
				.getView(android.R.id.checkbox);
		// The checkbox tag holds the row's ViewHolder so onClick can reach the bound Ad from the
		// checkbox alone.
		checkBox.setTag(viewHolder);

		// The click listener is attached only when the view is freshly inflated; recycled views
		// already carry it from their first use.
		if (convertView == null) {
			checkBox.setOnClickListener(this);
		}

		// In selectable mode the box follows the selection, so a recycled view showing a selected
		// item is unchecked for an unselected one.
		if (selectableModeOn) {
			if (selectedItemIds.contains(data.getId())) {
				viewHolder.setBackgroundResource(R.id.ad_view,
						R.drawable.ad_background_pressed);
			}
			checkBox.setChecked(selectedItemIds.contains(data.getId()));
		} else {
			checkBox.setChecked(false);
		}

		return view;
	}

	public void markAsSelected(long itemId, View view) {
		super.markAsSelected(itemId);

		// The view passed in must carry a ViewHolder<Ad> tag, as the checkbox does after getView.
		ViewHolder<Ad> viewHolder = (ViewHolder<Ad>) view.getTag();

		Ad ad = viewHolder.getData();
		updateBackground(ad, view);
	}

	public void unmarkAsSelected(long itemId, View view) {
		super.unmarkAsSelected(itemId);

		ViewHolder<Ad> viewHolder = (ViewHolder<Ad>) view.getTag();
		Ad ad = viewHolder.getData();
		updateBackground(ad, view);
	}

	/**
	 * Flips selection of one item and refreshes the row's background; the view must be the one
	 * whose tag holds the item's ViewHolder.
	 */
	public void toggleSelection(long itemId, View view) {
		if (selectedItemIds.contains(itemId)) {
			this.unmarkAsSelected(itemId, view);
		} else {
			this.markAsSelected(itemId, view);
		}
	}

	// View v is the wrapper view managed by the ViewHolder and
	// is accessible via its tag
	private void updateBackground(Ad ad, View v) {
		ViewHolder<Ad> viewHolder = (ViewHolder<Ad>) v.getTag();

		if (selectedItemIds.contains(ad.getId()))
			viewHolder.setBackgroundResource(R.id.ad_view,
					R.drawable.ad_background_pressed);
		else
			styler.setBackground(viewHolder, ad);
	}

	@Override
	public void onClick(View v) {
		if (selectableModeOn) {
			ViewHolder<Ad> viewHolder = (ViewHolder<Ad>) v.getTag();

			Ad ad = viewHolder.getData();
			toggleSelection(ad.getId(), v);
		}
	}

}
