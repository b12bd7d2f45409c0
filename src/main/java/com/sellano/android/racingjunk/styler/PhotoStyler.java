/*
 * Shows a listing's photos and videos as rows of up to four thumbnails, under a Photos heading and
 * a Videos heading. prepareGalleryItems splits the image and video lists into ListItemPhotos rows.
 * bindView loads each slot through the shared ImageLoader, and onClick maps a tapped slot back to
 * an index in its section's list for the item click listener. A video with no YouTube thumbnail
 * gets one built by ThumbnailTask on a background thread, which writes it to a file and records
 * the path in thumbnailFiles so later binds load it from there.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.data.ListDisplayable;
import com.sellano.android.racingjunk.util.DeviceHelper;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoStyler extends BaseStyler implements View.OnClickListener,
		ListItemStyler<PhotoStyler.ListItemPhotos> {

	/**
	 * Receives slot taps; null until setOnItemClickListener is called, and taps are ignored while
	 * it is null.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;
	private ImageLoader imageLoader;
	/**
	 * Display options with the placeholder drawables, used only for photo rows; video rows load
	 * without them.
	 */
	private DisplayImageOptions options;
	/**
	 * Local thumbnail file of each non-YouTube video, by url; a background task adds an entry once
	 * its file is written.
	 */
	private Map<String, String> thumbnailFiles = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Order matters: bindView takes slot ids as ViewResIds[2 + slot], so the four photo ids must
	 * stay right after the title and divider.
	 */
	private final int ViewResIds[] = { R.id.text_title, R.id.viewDivider,
			R.id.img_photo1, R.id.img_photo2, R.id.img_photo3, R.id.img_photo4 };

	public PhotoStyler(Context context) {
		super(context, R.layout.listitem_photos, R.id.view_item_photos_parent);

		imageLoader = ImageLoader.getInstance();
		options = RacingJunkApplication.createDisplayImageOptions(R.drawable.ic_pic, R.drawable.img_default);
	}

	@Override
	public View getView(View view, ViewParent parent, ListItemPhotos data) {
		// Unlike the other stylers, the four slot listeners are set on every call, whether or not
		// a view was passed in.
		View v = getView(view, parent);
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.setOnClickListener(R.id.img_photo1, this);
		viewHolder.setOnClickListener(R.id.img_photo2, this);
		viewHolder.setOnClickListener(R.id.img_photo3, this);
		viewHolder.setOnClickListener(R.id.img_photo4, this);
		return v;
	}

	@Override
	public void bindView(int position, View view, ListItemPhotos data) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

        // An empty header hides both title and divider, so only the first row of each section
        // shows them.
        if (TextUtils.isEmpty(data.header)) {
            viewHolder.setVisible(R.id.text_title, false);
            viewHolder.setVisible(R.id.viewDivider, false);
        } else {
            viewHolder.setVisible(R.id.text_title, true);
            viewHolder.setVisible(R.id.viewDivider, true);
            viewHolder.setText(R.id.text_title, data.header);
        }
		// An empty url makes its slot INVISIBLE rather than GONE, so the slots that remain in a
		// short last row keep their column positions.
		viewHolder.setVisibility(R.id.img_photo1, TextUtils.isEmpty(data.url1) ? View.INVISIBLE : View.VISIBLE);
		viewHolder.setVisibility(R.id.img_photo2, TextUtils.isEmpty(data.url2) ? View.INVISIBLE : View.VISIBLE);
		viewHolder.setVisibility(R.id.img_photo3, TextUtils.isEmpty(data.url3) ? View.INVISIBLE : View.VISIBLE);
		viewHolder.setVisibility(R.id.img_photo4, TextUtils.isEmpty(data.url4) ? View.INVISIBLE : View.VISIBLE);

		// The holder gets this row's data before the slots are tagged with it, so onClick reads
		// the row that is bound now.
		viewHolder.setData(data);

		viewHolder.setSelfAsViewTag(R.id.img_photo1);
		viewHolder.setSelfAsViewTag(R.id.img_photo2);
		viewHolder.setSelfAsViewTag(R.id.img_photo3);
		viewHolder.setSelfAsViewTag(R.id.img_photo4);

		// Video rows fill each slot that holds a video: a YouTube thumbnail when one can be built
		// from the url, else the video's cached local thumbnail, else a placeholder while
		// ThumbnailTask builds one. The slot ids follow the title and divider in ViewResIds.
		if (data.isVideo) {
			for (int slot = 0; slot < 4; slot++) {
				if (TextUtils.isEmpty(data.getUrlAt(slot))) continue;
				int slotId = ViewResIds[2 + slot];
				String url = Formatter.extractUrlString(data.getUrlAt(slot));
				String youtubeUrl = Formatter.createYoutubeThumbnailUrl(url);
				// Keyed by the extracted url, the same string ThumbnailTask passes to
				// saveThumbnail when it records the file.
				String thumbnailFile = thumbnailFiles.get(url);
				if (youtubeUrl != null) {
					imageLoader.displayImage(youtubeUrl, (ImageButton) viewHolder.getView(slotId));
				} else if (thumbnailFile == null) {
					viewHolder.setImageResource(slotId, R.drawable.ic_action_play_over_video);
					new ThumbnailTask((ImageButton) viewHolder.getView(slotId), url).execute();
				} else {
					imageLoader.displayImage(thumbnailFile, (ImageButton) viewHolder.getView(slotId));
				}
			}
		}
		else {
			imageLoader.displayImage(data.url1, (ImageButton) viewHolder.getView(R.id.img_photo1), options);
			imageLoader.displayImage(data.url2, (ImageButton) viewHolder.getView(R.id.img_photo2), options);
			imageLoader.displayImage(data.url3, (ImageButton) viewHolder.getView(R.id.img_photo3), options);
			imageLoader.displayImage(data.url4, (ImageButton) viewHolder.getView(R.id.img_photo4), options);
		}
	}

	@Override
	public int[] getViewIds() {
		return ViewResIds;
	}

	/**
	 * Each section opens with a header row that also holds that section's first four items; later
	 * rows have a null header. For 6 images and 2 videos: row id 0 is Photos with images 0 to 3,
	 * id 1 has rowNum 4 with images 4 and 5, and id 2 is Videos with videos 0 and 1. Both lists
	 * must be non-null.
	 */
	public List<ListItemPhotos> prepareGalleryItems(List<Image> imageList, List<String> videoList) {
		List<ListItemPhotos> listItems = new ArrayList<ListItemPhotos>();
		int rowStart;
		int listSize;
		int rowNum = 0;
		ListItemPhotos item = new ListItemPhotos();
		item.id = rowNum++;
		item.rowNum = 0;
		item.header = getContext().getString(R.string.label_photos);
		listItems.add(item);
		listSize = imageList.size();
		// rowStart steps by 4 and is the index of the first item in the current row.
		for (rowStart = 0; rowStart < listSize; rowStart += 4) {
			if (rowStart > 0) {
				item = new ListItemPhotos();
				item.id = rowNum++;
				item.rowNum = rowStart;
				item.header = null;
				listItems.add(item);
			}
			// Slots are filled only while the index is in range; with 5 images the second row sets
			// url1 only, from index 4.
			if (rowStart + 3 < listSize) {
				item.url4 = imageList.get(rowStart + 3).getImageUrl();
			}
			if (rowStart + 2 < listSize) {
				item.url3 = imageList.get(rowStart + 2).getImageUrl();
			}
			if (rowStart + 1 < listSize) {
				item.url2 = imageList.get(rowStart + 1).getImageUrl();
			}
			// url1 needs no check, since the loop runs only while rowStart < listSize.
			item.url1 = imageList.get(rowStart).getImageUrl();
		}
		// Video rows carry the raw strings from videoList; bindView runs them through
		// Formatter.extractUrlString when it binds them.
		item = new ListItemPhotos();
		item.id = rowNum++;
		item.isVideo = true;
		item.header = getContext().getString(R.string.label_videos);
		listItems.add(item);
		listSize = videoList.size();
		for (rowStart = 0; rowStart < listSize; rowStart += 4) {
			if (rowStart > 0) {
				item = new ListItemPhotos();
				item.id = rowNum++;
				// rowNum is the index within videoList, so video positions reported by onClick
				// count from 0 again, while ids keep counting up across both sections.
				item.rowNum = rowStart;
				item.isVideo = true;
				item.header = null;
				listItems.add(item);
			}
			if (rowStart + 3 < listSize) {
				item.url4 = videoList.get(rowStart + 3);
			}
			if (rowStart + 2 < listSize) {
				item.url3 = videoList.get(rowStart + 2);
			}
			if (rowStart + 1 < listSize) {
				item.url2 = videoList.get(rowStart + 1);
			}
			item.url1 = videoList.get(rowStart);
		}
		return listItems;
	}

	/**
	 * One gallery row: up to four urls, an optional header, whether the urls are videos, rowNum as
	 * the index of url1 in its section's list, and id as the row's place in the whole list.
	 */
	public static class ListItemPhotos implements ListDisplayable {
		String url1;
		String url2;
		String url3;
		String url4;
		String header;
		boolean isVideo;
		int rowNum;
		int id;

		public String getUrlAt(int index) {
			// index is taken modulo 4, so 5 gives url2; a negative index such as -1 stays -1 and
			// falls through to null.
			switch (index % 4) {
			case 0:
				return url1;
			case 1:
				return url2;
			case 2:
				return url3;
			case 3:
				return url4;
			}
			return null;
		}

		public boolean isVideo() {
			return isVideo;
		}

		@Override
		public long getId() {
			return id;
		}
	}

	@Override
	public void onClick(View v) {
		ViewHolder<ListItemPhotos> viewHolder = (ViewHolder<ListItemPhotos>) v.getTag();
		ListItemPhotos data = viewHolder.getData();
		// position starts at the row's first index and adds the slot offset: rowNum 4 with
		// img_photo3 gives 6. The parent passed on is null and the id is the row id, not the
		// item's.
		int position = data.rowNum;
		if (onItemClickListener != null) {
			switch (v.getId()) {
				case R.id.img_photo2:
					position++;
					break;
				case R.id.img_photo3:
					position+=2;
					break;
				case R.id.img_photo4:
					position+=3;
					break;
			}

			onItemClickListener.onItemClick(null, v, position, data.getId());
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageButton imageView;
		private String url;

		ThumbnailTask(ImageButton view, String url) {
			imageView = view;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... args) {
			Logger.i(this, "Creating thumbnail for " + url + "...");
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MICRO_KIND);

			if (bitmap != null) {
				Logger.i(this, "Bitmap thumbnail created!");
			}
			// Saving here, still off the main thread, is why thumbnailFiles is a synchronized map;
			// a null bitmap is only logged.
			saveThumbnail(bitmap, url);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread; when no bitmap was built, the slot keeps the play
			// placeholder.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.ic_action_play_over_video);
			}
		}
	}

	private void saveThumbnail(Bitmap bitmap, String videoUrl) {
		if (bitmap == null) {
			Logger.d(this, "Bitmap is null");
			return;
		}

		// Each video gets its own file, listed under its url only after the thumbnail is written,
		// so a row never reads the path of a file not yet written.
		File file = DeviceHelper.createTempImageFile(context);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			thumbnailFiles.put(videoUrl, "file://" + file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// out is still null if the file could not be opened, so close is wrapped to swallow
			// that failure as well.
			try {out.close();} catch (Throwable ignore) {}
		}
	}
}
