/*
 * Builds and fills list rows for saved payment profiles and turns taps on a row into calls on a
 * single OnClickListener. getView makes this styler the click handler for the row body and the
 * arrow. bindView stores the profile in the row's ViewHolder and tags both clickable views with
 * that holder. onClick reads the holder back from the tapped view to report which profile was
 * tapped.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.PaymentProfile;

public class PaymentsStyler extends BaseStyler implements
		ListItemStyler<PaymentProfile>, View.OnClickListener {

	/**
	 * Ids of the row's child views, returned by getViewIds; onClick tells the two clickable ones
	 * apart by id.
	 */
	private final int ViewResIds[] = { R.id.imgVisa, R.id.text_card_number,
			R.id.imgDownArrow, R.id.payment };

	public static interface OnClickListener {
		void onClickEnabled(PaymentProfile data, boolean enabled);
		void onItemClick(PaymentProfile data);
	}

	/**
	 * Receiver of row taps; null until setOnClickListener is called, and taps are dropped while it
	 * is null.
	 */
	private OnClickListener onClickListener;

	public PaymentsStyler(Context context, int resourceLayoutId, long parentLayoutResourceId) {
		super(context, resourceLayoutId, parentLayoutResourceId);
	}

	public PaymentsStyler(Context context) {
		this(context, R.layout.listitem_payment, R.id.view_item_payment_parent);
	}

	@Override
	public View getView(View view, ViewParent parent, PaymentProfile data) {
		View v = getView(view, parent);
		// Listeners are set only when no view was passed in to reuse, so each row gets them once
		// rather than on every call.
		if (view == null) {
			ViewHolder<PaymentProfile> viewHolder = (ViewHolder<PaymentProfile>) v.getTag();
			viewHolder.setOnClickListener(R.id.payment, this);
			viewHolder.setOnClickListener(R.id.imgDownArrow, this);
		}
		return v;
	}

	@Override
	public void bindView(int position, View view, PaymentProfile data) {
		ViewHolder<PaymentProfile> viewHolder = (ViewHolder<PaymentProfile>)view.getTag();
		viewHolder.setData(data);

		viewHolder.setText(R.id.text_card_number, "ending in " + data.getCreditCardNumber());
		// Tagging both clickable views with the holder lets onClick read back the profile set just
		// above, so setData must run before any tap.
		viewHolder.setSelfAsViewTag(R.id.imgDownArrow);
		viewHolder.setSelfAsViewTag(R.id.payment);

		setBackground(viewHolder, data);
	}

	public void setBackground(ViewHolder viewHolder, PaymentProfile data) {
		viewHolder.setBackgroundResource(R.id.listitem_payment, R.drawable.textcard_background);
	}

	@Override
	public int[] getViewIds() {
		return ViewResIds;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View view) {
		ViewHolder<PaymentProfile> viewHolder = (ViewHolder<PaymentProfile>) view.getTag();
		if (onClickListener != null) {
			switch (view.getId()) {
				// A tap on the arrow always reports enabled as true; only a tap on the row body
				// counts as an item click.
				case R.id.payment:
					onClickListener.onItemClick(viewHolder.getData());
					break;
				case R.id.imgDownArrow:
					onClickListener.onClickEnabled(viewHolder.getData(), true);
					break;
				default:
					break;
			}
		}
	}
}
