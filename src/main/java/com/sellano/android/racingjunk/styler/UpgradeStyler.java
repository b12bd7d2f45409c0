/*
 * Builds and fills list rows for upgrades, showing each title and its formatted total price, and
 * reports taps on the delete icon to an OnDeleteListener. bindView stores the upgrade in the row's
 * ViewHolder and tags the delete icon with that holder. onClick then reads the holder back to
 * learn which upgrade to delete.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.util.Formatter;

public class UpgradeStyler extends BaseStyler implements
		ListItemStyler<Upgrade>, View.OnClickListener {

	private final int ViewResIds[] = { R.id.imgDelete, R.id.text_price,
			R.id.text_title };

	public static interface OnDeleteListener {
		void onDelete(Upgrade data);
	}

	/**
	 * Holds the OnDeleteListener set by setOnClickListener; delete taps are dropped while it is
	 * null.
	 */
	private OnDeleteListener onClickListener;

	public UpgradeStyler(Context context, int resourceLayoutId, long parentLayoutResourceId) {
		super(context, resourceLayoutId, parentLayoutResourceId);
	}

	public UpgradeStyler(Context context) {
		this(context, R.layout.listitem_upgrade, R.id.view_item_upgrade_parent);
	}

	@Override
	public void bindView(int position, View view, Upgrade data) {
		ViewHolder<Upgrade> viewHolder = (ViewHolder<Upgrade>)view.getTag();
		viewHolder.setData(data);

		viewHolder.setText(R.id.text_title, data.getTitle());
		viewHolder.setText(R.id.text_price, Formatter.formatPrice(data.getTotalPrice()));
		// Only the delete icon is tagged with the holder, and it is the only view that gets this
		// styler as its click listener.
		viewHolder.setSelfAsViewTag(R.id.imgDelete);

		setBackground(viewHolder, data);
	}

	@Override
	public int[] getViewIds() {
		return ViewResIds;
	}

	@Override
	public View getView(View view, ViewParent parent, Upgrade data) {
		View v = getView(view, parent);
		// The delete listener is attached only when no view was passed in to reuse.
		if (view == null) {
			ViewHolder<Upgrade> viewHolder = (ViewHolder<Upgrade>)v.getTag();
			viewHolder.setOnClickListener(R.id.imgDelete, this);
		}
		return v;
	}

	public void setBackground(ViewHolder viewHolder, Upgrade data) {
		viewHolder.setBackgroundResource(R.id.listitem_upgrade, R.drawable.textcard_background);
	}

	public void setOnClickListener(OnDeleteListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View view) {
		ViewHolder<Upgrade> viewHolder = (ViewHolder<Upgrade>) view.getTag();
		if (onClickListener != null) {
			// Any other id is ignored; only imgDelete leads to onDelete.
			switch (view.getId()) {
				case R.id.imgDelete:
					onClickListener.onDelete(viewHolder.getData());
					break;
				default:
					break;
			}
		}
	}
}
