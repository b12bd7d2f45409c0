/*
 * Inflates the ad row layout into this RelativeLayout and keeps references to its child views, so
 * callers fill a row through plain setters instead of looking up views themselves. The constructor
 * must inflate before the lookups, because the views only exist as children of this layout
 * afterwards.
 */
package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;

public class AdView extends RelativeLayout {
	
	private TextView title;
	private TextView price;
	private TextView datePosted;
	private TextView location;
	private ImageView icon;
	private ImageView fave;
	
	public AdView(Context context) {
		this(context, null);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_ad, this, true);
		
		title = (TextView) findViewById(R.id.text_title);
		price = (TextView) findViewById(R.id.text_price);
		datePosted = (TextView) findViewById(R.id.text_date_posted);
		location = (TextView) findViewById(R.id.text_location);
		icon = (ImageView) findViewById(R.id.icon);
		fave = (ImageView) findViewById(R.id.img_favorite);
	}

	public void setTitleText(CharSequence text) {
		title.setText(text);
	}
	
	public void setPriceText(CharSequence text) {
		price.setText(text);
	}

	public void setLocationText(CharSequence text) {
		location.setText(text);
	}
	
	public void setDatePostedText(CharSequence text) {
		datePosted.setText(text);
	}
	
	/**
	 * True shows the favourite marker; false uses GONE rather than INVISIBLE, so the marker also
	 * gives up its space in the layout.
	 */
	public void setFavorite(boolean set) {
		fave.setVisibility((set == true) ? View.VISIBLE : View.GONE);
	}
}
