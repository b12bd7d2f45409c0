/*
 * Static checks and actions on what the device has: phone calls, the camera, apps that answer an
 * intent, the video player, media-store thumbnails and files on external storage.
 */
package com.sellano.android.racingjunk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the device offers: calls, the camera, the video player, thumbnails and files.
 */
public class DeviceHelper {
	private static final int THUMBNAIL_SIZE = 96;

	public static boolean canDeviceMakeCalls(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void callPhoneNumber(Activity activity, String phoneNumber) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	public static boolean hasCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * True when some activity on the device can handle the intent.
	 */
	public static boolean isCallable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static void playVideo(Activity activity, String videoUrl) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
	}

	/**
	 * The media store's thumbnail of the image, or one made from the file at path when the store
	 * has none.
	 */
	public static Bitmap getThumbnailBitmapImage(ContentResolver contentResolver, long imageId, String path) {
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		if (bitmap == null && path != null) {
			bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(Uri.parse(path).getPath()),
					THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		}
		return bitmap;
	}

	/**
	 * A new empty JPEG file in the app's pictures folder.
	 */
	public static File createTempImageFile(Context context) {
		try {
			return File.createTempFile("IMG_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		} catch (IOException e) {
			Logger.e("DeviceHelper", e.getMessage());
			return null;
		}
	}

	/**
	 * Writes the text to a file of that name on the external storage; false when it can't.
	 */
	public static boolean saveToSdCard(String filename, String text) {
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			Logger.e("DeviceHelper", e.getMessage());
			return false;
		}
	}
}
