/*
 * Shows the saved searches by hosting a SavedSearchesFragment full-screen with the list size from the
 * launching intent (-1 when none is given). Menu items and view clicks go to the fragment;
 * Up closes the activity.
 */
package com.sellano.android.racingjunk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.fragment.SavedSearchesFragment;
import com.sellano.android.racingjunk.view.SearchBox;

import java.util.ArrayList;

public class SavedSearches extends FragmentActivity {
	private SavedSearchesFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.title_saved_searches);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (SavedSearchesFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new SavedSearchesFragment();
			Bundle args = new Bundle();
			args.putInt("list_size", getIntent().getIntExtra("list_size", -1));
			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return fragment.onOptionsItemSelected(item);
	}

	public void onClickView(View view) {
		fragment.onClickView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The empty view's search box starts the recognizer on this activity.
		if (requestCode == SearchBox.REQUEST_LANGUAGE_RECOGNIZER && resultCode == RESULT_OK) {
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			fragment.onSearch(result.isEmpty() ? "" : result.get(0));
		}
	}
}
