/*
 * Shows favorite ads by hosting one FavoriteAdsFragment full-screen and passing it the list size
 * from the launching intent. Up navigation closes the activity, while other menu items and view
 * clicks are forwarded to the fragment.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.sellano.android.racingjunk.fragment.FavoriteAdsFragment;

public class FavoriteAds extends FragmentActivity {
	private FavoriteAdsFragment fragment;
	private int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives -1, which is passed on to the fragment unchanged.
		totalCount = getIntent().getIntExtra("list_size", -1);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (FavoriteAdsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new FavoriteAdsFragment();
			Bundle args = new Bundle();
			args.putInt("list_size", totalCount);
			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				// The fragment's answer decides whether the item counts as handled.
				return fragment.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onClickView(View view) {
		// Relies on fragment having been set in onCreate.
		fragment.onClickView(view);
	}
}
