/*
 * Shows one photo on an editing surface and returns a file URI for the design's output photo to
 * the caller. onCreate builds a PhotoDesign from the saved state or from the "photo" intent extra
 * and hands it to RjSurfaceView. It finishes early when there is no photo or the surface cannot
 * load it. The result stays RESULT_CANCELED unless the use button runs doSaveAndUse, which sets
 * RESULT_OK with the output path. The toolbar flag is static, so its value carries over between
 * instances, and onResume applies it to the surface and the retake button each time the screen
 * returns.
 */
package com.sellano.android.racingjunk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.PhotoDesign;
import com.sellano.android.racingjunk.data.PhotoOptions;
import com.sellano.android.racingjunk.util.DeviceHelper;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.view.RjSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoEditor extends Activity {

	/**
	 * Static, so it outlives this activity instance; it is set true when a new design is built
	 * from the intent and changed by showDoneButton and hideDoneButton.
	 */
	private static boolean isShowToolbar = false;

	private View buttonRetake;
	private ProgressDialog dialog;

	private PhotoOptions photoOptions;
	private PhotoDesign design;
	private RjSurfaceView rjSurfaceView;

	/**
	 * Read by onSaveInstanceState; SaveTask clears it before finishing so the design is not
	 * written into the saved state.
	 */
	private boolean saveBeforeDestroy = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so every early finish below, including the empty-photo and load-failure paths,
		// reports a cancel to the caller.
		setResult(RESULT_CANCELED);
			
		photoOptions = new PhotoOptions(this);
		createButtonBars();

		// check saved state first
		if(savedInstanceState != null){
			design = (PhotoDesign)savedInstanceState.getSerializable("design");
		}
		// create from intent
		if(design == null){
			String photo = getIntent().getStringExtra("photo");
			// With neither a saved design nor a photo path there is nothing to edit, so the
			// activity closes before any content view is set; the return keeps the layout code
			// from running.
			if(TextUtils.isEmpty(photo)){
				finish();
				return;
			}
			else{
				design = new PhotoDesign();				
				design.setSourcePhoto(photo);
				design.setOutputPhoto(DeviceHelper.createTempImageFile(this).getAbsolutePath());
				isShowToolbar = true;			
			}
		}

		setContentView(R.layout.activity_photo_editor);
		
		rjSurfaceView = (RjSurfaceView)findViewById(R.id.editor_view);
		// Kept disabled until onResume calls showDoneButton.
		rjSurfaceView.setEnabled(false);
		buttonRetake = findViewById(R.id.button_retake);
		
		// Loading a large bitmap can throw OutOfMemoryError, an Error rather than an Exception, so
		// it needs its own catch; both failures show a toast and close the screen.
		try{
			rjSurfaceView.setPhotoDesign(design, photoOptions);		
		}
		catch(OutOfMemoryError e){
			Logger.e(this, "OutOfMemoryError", e);
			Logger.showToastMessage(this, getString(R.string.error_file_too_large));
			finish();
		}
		catch(FileNotFoundException e){
			Logger.e(this, "FileNotFoundException", e);
			Logger.showToastMessage(this, getString(R.string.error_cant_access_file));
			finish();
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(saveBeforeDestroy){
			outState.putSerializable("design", design);
		}
		else{
			outState.putSerializable("design", null);
		}
	}

	@Override
	protected void onDestroy() {
		// The progress dialog belongs to this activity's window, so it is dismissed before the
		// activity goes away.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}		
		// rjSurfaceView is still null when onCreate finished before setContentView, so the check
		// covers that path.
		if(rjSurfaceView != null){
			rjSurfaceView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {	
		super.onResume();
		
		// Reapplies the static toolbar flag each time the screen returns, so the surface's enabled
		// state and the retake button's visibility match it.
		if(isShowToolbar){
			showDoneButton(false);
		}
		else{
			hideDoneButton(false);
		}
	}

	private void showDoneButton(boolean animate) {	
		rjSurfaceView.setEnabled(true);
		buttonRetake.setVisibility(View.VISIBLE);
		isShowToolbar = true;		
	}

	private void hideDoneButton(boolean animate) {	
		rjSurfaceView.setEnabled(false);
		buttonRetake.setVisibility(View.GONE);
		isShowToolbar = false;		
	}

	private void createButtonBars() {
		
	}

	/**
	 * Shows a cancelable progress dialog naming the output file and writes a screenshot of the
	 * surface to that file. Depending on exitOnDone, it then either finishes with
	 * saveBeforeDestroy cleared or re-enables the retake button.
	 */
	class SaveTask extends AsyncTask<Object, Object, Integer>{

		private boolean exitOnDone;

		SaveTask(boolean exitOnDone){
			this.exitOnDone = exitOnDone;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(PhotoEditor.this, 
					null, 
					getString(R.string.message_saving, design.getOutputPhoto()), 
					true);
			dialog.setCancelable(true);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}	
			if(exitOnDone){
				saveBeforeDestroy = false;
				finish();
			}	
			else{
				buttonRetake.setEnabled(true);
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Bitmap bitmap = rjSurfaceView.getScreenshot();
			bitmap.recycle();
			bitmap = rjSurfaceView.getScreenshot();
			saveAsImage(bitmap);
			bitmap.recycle();
			return -1;
		}		
	}

	/**
	 * Runs file work off the UI thread; only TASK_DELETE does anything, removing the design's
	 * output photo if it exists, and the result is always -1.
	 */
	class BackgroundTask extends AsyncTask<Object, Object, Integer>{

		public static final int TASK_CREATE_THUMBNAIL = 1;
		public static final int TASK_DELETE = 2;

		int task = 0;

		BackgroundTask(int task){
			this.task = task;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// delete output photo
			if(task == TASK_DELETE){
				File output = new File(design.getOutputPhoto());
				if(output.exists()){
					output.delete();
				}
			}

			return -1;
		}		
	}


	/**
	 * Writes the bitmap as a JPEG at quality 100 to the design's output path, replacing any file
	 * already there; a null bitmap writes nothing. The inner handlers log and rethrow, so each
	 * failure is logged twice before the outer handler stops it, and no error reaches the caller.
	 */
	private void saveAsImage(Bitmap bitmap){
		if(bitmap == null){
			return;
		}

		File file = new File(design.getOutputPhoto());
		try {
			Logger.i("saveImageToFile", "file: " + file.getAbsolutePath());

			FileOutputStream out;
			try {
				out = new FileOutputStream(file);  
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
				out.close();
			} 
			catch (FileNotFoundException e) { 
				Logger.e(this, "FileNotFoundException", e);
				throw e;
			}
			catch (IOException e) { 
				Logger.e(this, "IOEception", e);
				throw e;
			}	        
		} 
		catch (FileNotFoundException e) {
			Logger.e(this, "FileNotFoundException", e);
		}
		catch (IOException e) {		
			Logger.e(this, "IOEception", e);
		}
	}

	/**
	 * Called from layout onClick attributes; retake deletes the output photo and finishes, which
	 * leaves the RESULT_CANCELED set in onCreate; use saves the output photo, then finishes.
	 */
	public void onClickView(View view){
		switch (view.getId()) {
		case R.id.button_retake:
			new BackgroundTask(BackgroundTask.TASK_DELETE).execute();
			finish();
			break;
		case R.id.button_use:
			doSaveAndUse();
			break;
		}		
	}

	private void doSaveAndUse(){
		Intent intent = new Intent();
		intent.setData(Uri.parse("file://" + design.getOutputPhoto()));
		setResult(RESULT_OK, intent);
		new SaveTask(true).execute();
	}
}
