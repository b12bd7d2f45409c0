/*
 * Shows images from a MediaStore cursor as square thumbnail tiles with a checkbox and lets the
 * user tick several of them. Each row is read by index: column 0 is the image id and column 1 is
 * the file path. Selection is kept by cursor row position. A tap on a tile toggles its box,
 * records or drops the position, caches a PhotoVideo for that position the first time it is
 * ticked, and reports the new count to the optional listener. getSelectedPhotos turns the ticked
 * positions back into PhotoVideo objects from that cache.
 */
package com.sellano.android.racingjunk.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.styler.ViewHolder;
import com.sellano.android.racingjunk.util.DeviceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MediaAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	private ContentResolver contentResolver;
	
	/**
	 * Column-to-view mapping handed to SimpleCursorAdapter; getView does its own binding, so here
	 * the view ids in to are what matter, used to pick views into the ViewHolder.
	 */
	private static final String[] from = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
	private static final int[] to = {android.R.id.checkbox, R.id.icon};
	/**
	 * Keyed by cursor row position, not by image id.
	 */
	protected Set<Integer> selectedThumbnailPositions = new HashSet<Integer>();
	private MultiChoiceAdapter.OnSelectionChangeListener onSelectionChangeListener;
	/**
	 * Cache of PhotoVideo objects by position. Entries stay when a tile is unticked, so ticking it
	 * again reuses the cached object; getSelectedPhotos reads only positions that are still
	 * ticked.
	 */
	private Map<Integer, PhotoVideo> selectedImagesMap = new HashMap<Integer, PhotoVideo>();
	/**
	 * The default is always overwritten by the constructor; the value is used in pixels as both
	 * width and height of each tile.
	 */
	private int imageWidth = 100;
	private LayoutInflater inflater;

	public MediaAdapter(Context context, Cursor c, int imageWidth) {
		super(context, R.layout.listitem_media_thumbnail, c, from, to, 0);
		contentResolver = context.getContentResolver();
		this.imageWidth = imageWidth;

		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder<Integer> viewHolder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_media_thumbnail, null);

			viewHolder = new ViewHolder<Integer>();
			viewHolder.extractViewsByIds(view, to);

			// The listener and ViewHolder tag are set once, when the view is inflated; recycled
			// views keep both, and onClick reads the row position from the tag.
			view.setOnClickListener(this);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder<Integer>) view.getTag();
		}
		
		// square thumbnail sized to imageWidth
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageWidth);

		// Layout params are rebuilt on every call, so all tiles keep the imageWidth x imageWidth
		// square even when a view is recycled.
		ImageView image = (ImageView) viewHolder.getView(R.id.icon);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setLayoutParams(params);
		
		Cursor cursor = getCursor();
		// The cursor is shared by all rows, so it must be moved to this position before columns 0
		// and 1 are read.
		cursor.moveToPosition(position);
		long id = cursor.getLong(0);
		String path  = cursor.getString(1);
		
		CheckedTextView check = (CheckedTextView) viewHolder.getView(android.R.id.checkbox);
		// Set on every bind so a recycled tile does not keep the tick of the row it showed before.
		check.setChecked(selectedThumbnailPositions.contains(position));
		// Stores the current position so onClick toggles the row this view now shows, not the one
		// it was created for.
		viewHolder.setData(position);
		
		image.setImageBitmap(DeviceHelper.getThumbnailBitmapImage(contentResolver, id, path));
		
		return view;
	}

	@Override
	public void onClick(View view) {
		ViewHolder<Integer> viewHolder = (ViewHolder<Integer>) view.getTag();
		 
		Integer position = viewHolder.getData();
		CheckedTextView check = (CheckedTextView) viewHolder.getView(android.R.id.checkbox);
		// Toggled first, so the isChecked test below sees the new state.
		check.toggle();

		if (check.isChecked()) {
			selectedThumbnailPositions.add(position);
			
			// Builds the PhotoVideo only on the first tick of a position, which moves the cursor
			// once per new position.
			if (!selectedImagesMap.containsKey(position)) {
				selectedImagesMap.put(position, createImage(position));
			}
		} else {
			selectedThumbnailPositions.remove(position);
		}
		
		if (onSelectionChangeListener != null)
			onSelectionChangeListener.onSelectionChange(selectedThumbnailPositions.size());
	}

	private PhotoVideo createImage(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		long id = cursor.getLong(0);
		String path  = cursor.getString(1);

		return new PhotoVideo(id, "file://"+path);
	}
	
	public ArrayList<PhotoVideo> getSelectedPhotos() {
		ArrayList<PhotoVideo> photos = new ArrayList<PhotoVideo>();
		
		// Iterates a HashSet, so the photos are not returned in position order.
		for (Integer position: selectedThumbnailPositions) {
			PhotoVideo photo = selectedImagesMap.get(position);

			if (photo != null) {
				photos.add(photo);
			}
		}

		return photos;
	}
	
	public void setOnSelectionChangeListener(MultiChoiceAdapter.OnSelectionChangeListener onSelectionChangeListener) {
		this.onSelectionChangeListener = onSelectionChangeListener;
	}

	/**
	 * Positions are cleared, but cached PhotoVideo entries stay; notifyDataSetChanged redraws the
	 * tiles so their boxes appear unticked.
	 */
	public void clearSelections() {
		selectedThumbnailPositions.clear();
		
		this.notifyDataSetChanged();

		if (onSelectionChangeListener != null)
			onSelectionChangeListener.onSelectionChange(selectedThumbnailPositions.size());
	}
	
    /**
     * Looks up the image id whose DATA column equals path exactly and returns its MICRO_KIND
     * thumbnail, or null when the query returns no cursor or no row. The cursor is closed in both
     * branches before returning.
     */
    public static Bitmap getThumbnail(ContentResolver cr, 
    		String path) throws Exception {
    	Bitmap bitmap = null;
    	Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
    			new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
    			new String[] { path }, null);
    	
    	if(ca != null && ca.moveToFirst()){
	    	int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
	    	ca.close();  	
	    	bitmap = MediaStore.Images.Thumbnails.getThumbnail(
	    			cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null );  	
    	} else if (ca != null) {
    		ca.close();
    	}
    	
    	return bitmap;
    }

}
