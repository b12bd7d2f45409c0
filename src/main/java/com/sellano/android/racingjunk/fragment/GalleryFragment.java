/*
 * Lists an ad's photos and videos in a single list whose items PhotoStyler builds from the
 * "photo_urls" and "video_urls" fragment arguments. A tap reads the row's item from the view's
 * tag: photo rows open the full-screen photo viewer, and video rows open either an in-app video
 * view or the device's player depending on the form of the video string.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.SimpleAdapter;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.styler.PhotoStyler;
import com.sellano.android.racingjunk.styler.ViewHolder;
import com.sellano.android.racingjunk.util.DeviceHelper;
import com.sellano.android.racingjunk.util.Navigator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GalleryFragment extends RacingJunkFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private PhotoStyler photoStyler;
	private SimpleAdapter<PhotoStyler.ListItemPhotos> photoAdapter;
	/**
	 * Replaced with the "photo_urls" argument in onActivityCreated and kept so photo taps can pass
	 * the whole list to the full-screen viewer.
	 */
	ArrayList<Image> photoUrls = new ArrayList<>();
	private ArrayList<String> videoUrls = new ArrayList<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreenForGoogleAnalytics("MediaGallery");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_gallery, null);
		listView = (ListView) root.findViewById(android.R.id.list);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		photoStyler = new PhotoStyler(getActivity());
		photoAdapter = new SimpleAdapter<>(getActivity(), photoStyler);

		photoUrls = (ArrayList<Image>) getArguments().getSerializable("photo_urls");
		videoUrls = getArguments().getStringArrayList("video_urls");

		photoAdapter.setItems(photoStyler.prepareGalleryItems(photoUrls, videoUrls));
		listView.setAdapter(photoAdapter);
		// The click listener is given to the styler rather than the list view, and onItemClick
		// relies on each row's tag being the styler's ViewHolder.
		photoStyler.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		ViewHolder<PhotoStyler.ListItemPhotos> holder = (ViewHolder<PhotoStyler.ListItemPhotos>) view.getTag();
		PhotoStyler.ListItemPhotos listItemPhotos = holder.getData();
		if (!listItemPhotos.isVideo()) {
			// The tapped row's list position is passed as the starting index into photoUrls.
			Navigator.showPhotosFullView(getActivity(), photoUrls, position);
		} else {
			// The same list position is used to pick the video string out of the row's item.
			String videoUrl = listItemPhotos.getUrlAt(position);
			boolean isUrl = true;
			// Any string that parses as a URL counts as one here; a parse failure routes it to the
			// in-app player.
			try {
				new URL(videoUrl);
			} catch (MalformedURLException e) {
				isUrl = false;
			}
			// Embedded player markup is shown in-app; plain URLs go to the device player
			if (videoUrl.startsWith("<iframe") || videoUrl.startsWith("<embed") || !isUrl) {
				// The fragment itself is passed here, while the other branches pass the activity.
				Navigator.showVideoFullView(this, videoUrl);
			} else {
				DeviceHelper.playVideo(getActivity(), videoUrl);
			}
		}
	}

	@Override
	public void onClickView(View view) {

	}
}
