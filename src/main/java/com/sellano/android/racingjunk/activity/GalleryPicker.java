/*
 * Hosts a GalleryPickerFragment full-screen with an empty argument bundle. The activity reports a
 * cancelled result by default and hands back presses to the fragment.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.sellano.android.racingjunk.fragment.GalleryPickerFragment;

public class GalleryPicker extends FragmentActivity {
	private GalleryPickerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (GalleryPickerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new GalleryPickerFragment();

			Bundle args = new Bundle();
			fragment.setArguments(args);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(android.R.id.content, fragment);
			transaction.commit();
		}
		// Set before any user action, so leaving by up returns RESULT_CANCELED to the caller
		// unless the result is changed later.
		setResult(RESULT_CANCELED);

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Items other than up go to the framework.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not close the activity here; that is left to the
		// fragment.
		fragment.onBackPressed();
	}
}
