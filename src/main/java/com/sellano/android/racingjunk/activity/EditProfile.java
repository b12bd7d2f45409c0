/*
 * Edits the user's account by hosting an EditProfileFragment full-screen with the "user" extra.
 * Back and Up ask the fragment first, so unsaved changes can be kept.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.fragment.EditProfileFragment;

public class EditProfile extends FragmentActivity {
	private EditProfileFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.label_profile);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (EditProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new EditProfileFragment();
			Bundle args = new Bundle();
			args.putSerializable("user", getIntent().getSerializableExtra("user"));
			fragment.setArguments(args);

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, fragment);
			tr.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragment.myOnKeyDown(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			fragment.myOnKeyDown(KeyEvent.KEYCODE_BACK);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
