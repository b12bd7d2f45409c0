/*
 * Shows the user's own ads by hosting a SellingFragment full-screen with the list size from the
 * launching intent (-1 when none is given). The create_ad menu and view clicks go to the fragment;
 * Up closes the activity.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.fragment.SellingFragment;

public class Selling extends FragmentActivity {
	private SellingFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.title_sell);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (SellingFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new SellingFragment();
			Bundle args = new Bundle();
			args.putInt("list_size", getIntent().getIntExtra("list_size", -1));
			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_ad, menu);
		fragment.onOptionsMenuCreated(menu);
		return true;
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
}
