/*
 * Shows the photos and optional video of an ad passed as a serialized extra. It hands them to a
 * GalleryFragment that fills the screen. The action bar shows the ad title in upper case, and up
 * closes the activity.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.fragment.GalleryFragment;
import com.sellano.android.racingjunk.fragment.RacingJunkFragment;

import java.util.ArrayList;

public class Gallery extends FragmentActivity {
	private RacingJunkFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (RacingJunkFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new GalleryFragment();

			ArrayList<Image> photoUrls = new ArrayList<Image>();
			ArrayList<String> videoUrls = new ArrayList<String>();

			Ad ad = (Ad) getIntent().getSerializableExtra("ad");
			Bundle args = new Bundle();
			// Without an ad extra no arguments are set, so the fragment is added with none.
			if (ad != null) {
				getActionBar().setTitle(ad.getTitle().toUpperCase());
				photoUrls.addAll(ad.getImageGallery());
				// Only a non-empty video URL is added, so the list holds zero or one entries.
				if (!TextUtils.isEmpty(ad.getVideoUrl())) {
					videoUrls.add(ad.getVideoUrl());
				}
				args.putSerializable("photo_urls", photoUrls);
				args.putStringArrayList("video_urls", videoUrls);

				fragment.setArguments(args);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(android.R.id.content, fragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				break;

		}
		// Every item is reported as handled, including ones this switch ignores.
		return true;
	}
}
