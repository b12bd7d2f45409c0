/*
 * Renders one navigation drawer row and exposes it as Checkable, so a list with a choice mode can
 * mark the selected row. setChecked stores the state and restyles every part of the row: indicator
 * visibility, the icon's checked and selected states, the selected state of title and count, the
 * background, and the title colour.
 */
package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sellano.android.racingjunk.R;

public class NavDrawerItemView extends RelativeLayout implements Checkable {

	private ImageView indicator;
    private ToggleButton icon;
	private TextView title;
	private TextView count;
	/**
	 * Starts false, so a new row reports unchecked until setChecked is called.
	 */
	private boolean isChecked = false;

	public NavDrawerItemView(Context context) {
		this(context, null);
	}
	
	public NavDrawerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listitem_menudrawer, this, true);
		
		indicator = (ImageView) findViewById(R.id.indicator);
        icon = (ToggleButton) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.text_title);
		count = (TextView) findViewById(R.id.text_count);
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.isChecked = checked;
		// INVISIBLE rather than GONE keeps the indicator's space, so rows do not shift when the
		// selection changes.
		indicator.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        icon.setSelected(isChecked);
        icon.setChecked(isChecked);
		title.setSelected(isChecked);
		count.setSelected(isChecked);
		if (isChecked) {
			setBackgroundColor(getContext().getResources().getColor(R.color.navdrawer_selected_background));
			title.setTextColor(getContext().getResources().getColor(R.color.navdrawer_textcolor_pressed));
		} else {
			setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
			title.setTextColor(getContext().getResources().getColor(R.color.navdrawer_textcolor_normal));
		}
	}

	@Override
	public void toggle() {
		// Only flips the stored flag; the row's appearance changes only through setChecked.
		isChecked = !isChecked;
	}

}
