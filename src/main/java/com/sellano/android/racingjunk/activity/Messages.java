/*
 * Shows the message list by hosting a MessagesFragment full-screen and passing it the list size
 * from the launching intent. Up closes the activity, and view clicks go to the fragment.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.sellano.android.racingjunk.fragment.MessagesFragment;

public class Messages extends FragmentActivity {
	private MessagesFragment fragment;
	private int totalCount;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Gives -1 when the extra is absent.
		totalCount = getIntent().getIntExtra("list_size", -1);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (MessagesFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new MessagesFragment();
			Bundle args = new Bundle();
			args.putInt("list_size", totalCount);
			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Every item is reported as handled, though only up has an action.
		return true;
	}

	public void onClickView(final View view) {
		fragment.onClickView(view);
	}

}
