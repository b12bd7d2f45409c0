package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;

/**
 * Card showing a title and a count, with the count colored by whether it is below one.
 */
public class TitleCountCard extends RelativeLayout {
	
	private TextView title;
	private TextView count;
	
	private int zeroColor;
	private int countColor;

	public TitleCountCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView, 0, 0);
		CharSequence cardTitle = a.getString(R.styleable.CardView_titleText);
		CharSequence cardCount = a.getString(R.styleable.CardView_countText);
		// The color fallbacks are resource ids, not color values; setCountText copes with either
		// form.
		zeroColor = a.getColor(R.styleable.CardView_zeroColor, R.color.card_textcolor_zero);
		countColor = a.getColor(R.styleable.CardView_countColor, R.color.card_textcolor_normal);
		a.recycle();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_titlecountcard, this, true);
		
		title = (TextView)findViewById(R.id.text_title);
		count = (TextView)findViewById(R.id.text_count);
		
		setTitleText(cardTitle);
		setCountText(cardCount);
	}

	public TitleCountCard(Context context) {
		this(context, null);
	}
	
	/**
	 * Sets the title using the resource id of the provided String.
	 * @param resStringId
	 */
	public void setTitleText(int resStringId) {
		title.setText(resStringId);
	}
	
	public void setTitleText(CharSequence charSequence) {
		title.setText(charSequence);
	}
	
	/**
	 * Set the count.
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		setCountText(count + "");
	}
	
	/**
	 * A null count leaves text and color unchanged. Non-numeric text keeps newCount at 1, so it
	 * gets the normal color; "0" or "-3" get the zero color.
	 */
	public void setCountText(CharSequence charCount) {
		if(charCount != null) {
			count.setText(charCount);
			int newCount = 1;
			try {
				newCount = Integer.parseInt(charCount.toString());
			} catch (NumberFormatException e) { //default to 1 (enabled colors on error)
			}
			//if it is less than one then it should be zero color otherwise use the count colors
			if(newCount < 1) {
				try {
					// The stored value is first treated as a resource id; if no such resource
					// exists it is used as a color value.
					count.setTextColor(getResources().getColor(zeroColor));
				} catch (Resources.NotFoundException nfe) {  //try just setting the color directly
					count.setTextColor(zeroColor);
				}
			} else {
				try {
					count.setTextColor(getResources().getColor(countColor));
				} catch (Resources.NotFoundException nfe) {  //try just setting the color directly
					count.setTextColor(countColor);
				}
			}
		}
	}
	
}
