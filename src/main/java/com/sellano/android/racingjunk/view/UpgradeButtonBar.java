/*
 * A two-button bar for an upgrade choice: it inflates its layout, takes optional labels from XML
 * attributes and routes both buttons' clicks through one handler. That handler calls one of two
 * callbacks on the listener set by the caller. The listener type is the bar's own nested
 * interface, not View's.
 */
package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;

public class UpgradeButtonBar extends RelativeLayout implements View.OnClickListener {
	
	private View buttonUpgradeValue;
	private View buttonNoThanks;
	
	private TextView textUpgradeValue;
	private TextView textNoThanks; 
	
	/**
	 * Nested UpgradeButtonBar.OnClickListener, not View.OnClickListener; null until
	 * setOnClickListener is called.
	 */
	private OnClickListener onClickListener;
	
	public UpgradeButtonBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// A missing attribute keeps the layout's text.
		final TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.UpgradeButtonBar, 0, 0);
		final CharSequence upgradeValueText = a.getString(R.styleable.UpgradeButtonBar_textUpgradeValue);
		final CharSequence noThanksText = a.getString(R.styleable.UpgradeButtonBar_textNothanks);
		a.recycle();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_upgrade_button_bar, this, true);
		
		buttonUpgradeValue = findViewById(R.id.button_ok);
		buttonNoThanks = findViewById(R.id.button_cancel);
		
		textUpgradeValue = (TextView) findViewById(R.id.text_ok);
		textNoThanks = (TextView) findViewById(R.id.text_cancel);		
		
		if (upgradeValueText != null) {
			textUpgradeValue.setText(upgradeValueText);
		}
		
		if (noThanksText != null) {
			textNoThanks.setText(noThanksText);
		}
		
		// Both buttons share this bar's onClick, which tells them apart by reference.
		buttonUpgradeValue.setOnClickListener(this);
		buttonNoThanks.setOnClickListener(this);
		
	}
	
	public UpgradeButtonBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0x01);
	}

	public UpgradeButtonBar(Context context) {
		this(context, null);
	}

	/**
	 * Overwrites any label taken from the textUpgradeValue attribute.
	 */
	public void setUpgradeValue(String upgradeValue) {
		textUpgradeValue.setText(upgradeValue);
	}	
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// With no listener set, clicks do nothing.
		if (onClickListener != null) {
			if (view == buttonUpgradeValue) {
				onClickListener.onClickUpgradeValue();
			} else {
				onClickListener.onClickNoThanks();
			}
		}
	}
	
	/**
	 * Overloads rather than overrides View.setOnClickListener, since the parameter is the nested
	 * interface; passing a View.OnClickListener still reaches the superclass method.
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public interface OnClickListener {
		void onClickUpgradeValue();
		void onClickNoThanks();
	}
}
