package com.sellano.android.racingjunk;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.List;

/**
 * Sets up the image loader, the logger and the stored preferences when the app starts, and gives
 * the screens the analytics tracker and the device's last known place.
 */
public class RacingJunkApplication extends Application {

	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.init(this, getString(R.string.app_name));
		PersistenceManager.init(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(createDisplayImageOptions(R.drawable.img_default, R.drawable.img_default))
				.build());
	}

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	/**
	 * The last known location of the best enabled provider, or null when none is known or the
	 * location permission is not granted.
	 */
	public Location getCurrentLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			String provider = locationManager.getBestProvider(new Criteria(), true);
			return provider == null ? null : locationManager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			Logger.e(this, e.getMessage());
			return null;
		}
	}

	/**
	 * The address of the current location, or null when the location or its address is unknown.
	 */
	public Address getCurrentAddress() {
		Location location = getCurrentLocation();
		if (location == null || !Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (Exception e) {
			Logger.e(this, e.getMessage());
			return null;
		}
	}

	public static DisplayImageOptions createDisplayImageOptions(int loadingImageId, int failImageId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageId)
				.showImageForEmptyUri(failImageId)
				.showImageOnFail(failImageId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
