/*
 * Builds the placeholder shown when a list has no items: a message, an icon, an action button and
 * either a search box or an add button. The constructor inflates the layout into this LinearLayout
 * and caches the children, and the setters then forward resource IDs and listeners to them.
 * setSearchEnable switches between the search box and the add button, so exactly one of the two is
 * visible after it is called.
 */
package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;

public class EmptyListView extends LinearLayout {

	private TextView message;
	private ImageView icon;
	private TextView button;
	private View buttonAdd;
	private SearchBox searchBox;
	
	public EmptyListView(Context context) {
		this(context, null);
	}
	
	public EmptyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_emptylist, this, true);
		
		message = (TextView) findViewById(R.id.text_message);
		icon = (ImageView) findViewById(R.id.icon);
		button = (TextView) findViewById(R.id.button);
		buttonAdd = findViewById(R.id.button_add);
		searchBox = (SearchBox) findViewById(R.id.search_box);
	}
	
	public void setOnSearchListener(SearchBox.OnSearchListener onSearchListener) {
		searchBox.setOnSearchListener(onSearchListener); 
	}

	public void setMessage(int resHelpStringId) {
		message.setText(resHelpStringId);
	}

	public void setButtonLabel(int resStringId) {
		button.setText(resStringId);
	}

	/**
	 * Places the drawable at the button's left, sized to its intrinsic bounds; the other three
	 * sides are cleared.
	 */
	public void setButtonImage(int resDrawableId) {
		button.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(resDrawableId), 
				null, 
				null, 
				null);
	}
	
	public void setIcon(int resDrawableId) {
		icon.setImageResource(resDrawableId);
	}
	
	public void setSearchEnable(boolean enable) {
		final int searchVisibility = enable ? View.VISIBLE : View.GONE;
		final int buttonAddVisibility = !enable ? View.VISIBLE : View.GONE;

		searchBox.setVisibility(searchVisibility);
		buttonAdd.setVisibility(buttonAddVisibility);
	}
	
	public void setQueryString(String s) {
		searchBox.setQueryString(s);
	}
}
