/*
 * Shows one ad by hosting an AdDetailsFragment full-screen with the "ad" extra. The ad_details
 * menu's items go to the fragment; Up closes the activity, or opens Home first when the ad was
 * opened from a push notification.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.fragment.AdDetailsFragment;
import com.sellano.android.racingjunk.util.Navigator;

public class AdDetails extends FragmentActivity {
	private AdDetailsFragment fragment;
	private boolean isFromPushNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.title_ad_details);
		isFromPushNotification = getIntent().getBooleanExtra("FromPushNotification", false);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (AdDetailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new AdDetailsFragment();
			Bundle args = new Bundle();
			args.putSerializable("ad", getIntent().getSerializableExtra("ad"));
			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ad_details, menu);
		return fragment.onOptionsMenuCreated(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (isFromPushNotification) {
					Navigator.showHomeView(this);
				}
				finish();
				return true;

			default:
				return fragment.onOptionsItemSelected(item);
		}
	}
}
