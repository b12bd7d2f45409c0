/*
 * Shows a list of Image objects one at a time in a ViewPager, starting at a chosen index, and
 * closes when the done button is pressed. The list and the index come from the "photo_urls" and
 * "selected_position" extras, and after a configuration change the saved-state values replace
 * them.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.ImageAdapter;
import com.sellano.android.racingjunk.data.Image;

import java.util.ArrayList;

/**
 * Activity : PhotosFullView
 * 
 * This screen loads a list of photos in full view (one at a time).
 * 
 */
public class PhotosFullView extends FragmentActivity {

	private ViewPager viewPager = null;
	private ArrayList<Image> images;
	private ImageAdapter imagesAdapter;
	/**
	 * Index of the first page to show; it is 0 when the extra is missing.
	 */
	private int position = 0;

	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String STATE_URLS = "STATE_URLS";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_fullview);

		images = (ArrayList<Image>)getIntent().getSerializableExtra("photo_urls");
		position = getIntent().getIntExtra("selected_position", 0);

		// restore data when switching orientation
		if(savedInstanceState != null){
			// Bundle values override the intent, so the page the user swiped to is kept rather
			// than the one first selected.
			position = savedInstanceState.getInt(STATE_POSITION);
			images = (ArrayList<Image>)savedInstanceState.getSerializable(STATE_URLS);
		}

		viewPager = (ViewPager)findViewById(R.id.photoViewPager);		
		imagesAdapter = new ImageAdapter(this, images);		
		viewPager.setAdapter(imagesAdapter);				
		viewPager.setCurrentItem(position, true); // smooth scroll flings through images
	}	

	public void onDoneButtonClicked(View view){
		finish();
	}	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the pager's current page instead of position, because position only holds the
		// starting page.
		savedInstanceState.putInt(STATE_POSITION, viewPager.getCurrentItem());
		savedInstanceState.putSerializable(STATE_URLS, images);
	}
}
