package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.MediaAdapter;
import com.sellano.android.racingjunk.adapter.MultiChoiceAdapter;

/**
 * Grid of the device's images in which several can be checked. The first check opens an action
 * mode counting the selection; its done action returns the checked photos to the caller as an
 * ArrayList of PhotoVideo in the "photos" extra, and closing it clears the selection.
 */
public class GalleryPickerFragment extends RacingJunkFragment implements MultiChoiceAdapter.OnSelectionChangeListener {

	private static final int COLUMNS = 3;

	private GridView gridView;
	private MediaAdapter adapter;
	private Cursor cursor;
	private ActionMode actionMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_gallery_picker, null);
		gridView = (GridView) root.findViewById(R.id.grid_view);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Column 0 must be the _ID and column 1 the DATA path, as MediaAdapter reads them by index;
		// the newest pictures come first.
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		// square thumbnails, COLUMNS to a row across the screen width
		int imageWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		gridView.setNumColumns(COLUMNS);

		adapter = new MediaAdapter(getActivity(), cursor, imageWidth);
		adapter.setOnSelectionChangeListener(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onSelectionChange(int count) {
		if (count > 0 && actionMode == null) {
			actionMode = getActivity().startActionMode(actionModeCallback);
		}

		if (actionMode != null) {
			if (count == 0) {
				actionMode.finish();
			} else {
				actionMode.setTitle(getString(R.string.label_n_selected, count));
			}
		}
	}

	/**
	 * Called by the host activity on back while no action mode is open; leaves with the cancelled
	 * result the activity set.
	 */
	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public void onClickView(View view) {
	}

	private void returnSelectedPhotos() {
		Intent data = new Intent();
		data.putExtra("photos", adapter.getSelectedPhotos());
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.gallery_picker, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		/**
		 * The gallery_picker menu holds only the done action, so any item returns the selection.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			returnSelectedPhotos();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared first, so the selection change from clearSelections does not finish the mode
			// again.
			actionMode = null;
			adapter.clearSelections();
		}
	};
}
