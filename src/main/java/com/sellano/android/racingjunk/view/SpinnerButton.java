/*
 * A Spinner used as a button: a click calls one stored listener instead of opening the dropdown,
 * and setText only fills the items shown from the spinner_item layout.
 */
package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sellano.android.racingjunk.R;

public class SpinnerButton extends Spinner {

	
	private View.OnClickListener onClickListener;
	
	
	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerButton(Context context) {
		super(context, null);
	}
	
	@Override
	public boolean performClick() {
		// Always returns true, so the click counts as handled even with no listener set.
		if (onClickListener != null) {
			onClickListener.onClick(this);
		}
		return true;
	}
	
	public void setText(String[] list, Context ctx)
	{
	    setAdapter(new ArrayAdapter<String>(ctx, R.layout.spinner_item, list));	    	
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
	     // Kept in a field instead of passed to the superclass, so performClick is the only path
	     // that calls it.
	     onClickListener = l;
	}

	@Override 
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
