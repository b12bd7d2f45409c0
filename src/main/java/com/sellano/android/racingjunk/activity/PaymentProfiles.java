/*
 * Lets the user pick one of the saved cards by hosting a PaymentProfilesFragment full-screen;
 * view clicks go to the fragment and Up closes the activity without a result.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.fragment.PaymentProfilesFragment;

public class PaymentProfiles extends FragmentActivity {
	private PaymentProfilesFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.title_payment);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (PaymentProfilesFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new PaymentProfilesFragment();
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
		return super.onOptionsItemSelected(item);
	}

	public void onClickView(View view) {
		fragment.onClickView(view);
	}
}
