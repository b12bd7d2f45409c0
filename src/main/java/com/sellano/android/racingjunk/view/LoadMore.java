/*
 * Inflates its footer layout into itself and keeps the progressBar child, which starts hidden, and
 * the two public methods switch that view between VISIBLE and GONE.
 */
package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sellano.android.racingjunk.R;

/**
 * "Load more" list footer; its spinner shows while the next page is being fetched.
 */
public class LoadMore extends LinearLayout {

	private View progressBar;

	public LoadMore(Context context) {
		this(context, null);
	}

	public LoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated views to this layout, so findViewById below can find
		// the spinner.
		inflater.inflate(R.layout.view_load_more, this, true);

		progressBar = findViewById(R.id.progressBar);
		hideProgressBar();
	}

	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		// GONE rather than INVISIBLE frees the spinner's space in the footer.
		progressBar.setVisibility(View.GONE);
	}
}
