package com.sellano.android.racingjunk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Image;

import java.util.List;

/**
 * Pager adapter that shows one photo per page from each Image's main URL, with a loading
 * indicator while the photo is being fetched.
 */
public class ImageAdapter extends PagerAdapter {

	private List<Image> images;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;

	/**
	 * The list is kept, not copied, and must not be null.
	 */
	public ImageAdapter(Context context, List<Image> images) {
		this.images = images;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Inflates a page and starts loading its photo with the image loader's default options; the
	 * loading view is shown until the load completes, fails or is cancelled.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = layoutInflater.inflate(R.layout.listitem_pager_image, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.image);
		final View loading = page.findViewById(R.id.loading);

		imageLoader.displayImage(images.get(position).getImageUrl(), imageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loading.setVisibility(View.GONE);
					}
				});

		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
