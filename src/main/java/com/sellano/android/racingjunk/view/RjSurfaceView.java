/*
 * Shows a photo on a SurfaceView with a Designer rectangle drawn over it, and turns one-finger
 * drags and two-finger pinches into offset and scale changes on the PhotoDesign's layout.
 * setPhotoDesign must run first: it stores the design, decodes, scales and rotates the photo, and
 * passes the image size to the Designer. doDraw locks the design and lets the Designer paint onto
 * the fitted view canvas or an off-screen bitmap. Surface callbacks record the surface size and
 * start and stop a drawing thread.
 */
package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.sellano.android.racingjunk.data.Layout;
import com.sellano.android.racingjunk.data.PhotoDesign;
import com.sellano.android.racingjunk.data.PhotoOptions;
import com.sellano.android.racingjunk.util.Logger;

import java.io.FileNotFoundException;

public class RjSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	private	int				screenHeight;
	private int				screenWidth;
	private DrawerThread 	drawerThread;
	private SurfaceHolder 	holder;
	
	// the image used to support PhotoDesign
	private Bitmap			mImage;
	private PhotoDesign 	design;
	
	private int imageHeight;
	private int imageWidth;

	public RjSurfaceView(Context context, AttributeSet attrs){
		super(context, attrs);
		designer = new Designer(context);
		holder = getHolder();
		holder.addCallback(this);
		// create the thread only in surfaceCreated()
	}


	// renders the current design into a bitmap of the image size
	public Bitmap getScreenshot(){

		// Returns null when no image is loaded; otherwise the canvas is unscaled, so the Designer
		// draws one bitmap pixel per image pixel.
		Bitmap screenshot = null; 

		if (mImage != null){
			screenshot = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(screenshot);
			doDraw(canvas);
		}

		return screenshot;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (canvas != null && mImage != null){
			
			boolean keepAspectRatio = true;
			
			float viewWidth = screenWidth;
			float viewHeight = screenHeight;
			
			// Fits the image inside the surface while keeping its proportions. For example, with a
			// 1080x1920 surface (ratio 0.5625) and a 2000x1000 image (ratio 2), ratioPhoto is not
			// below ratioView, so h = 1080 / 2 = 540 and w stays 1080.
			float ratioView = (1f * screenWidth) / screenHeight;
			float ratioPhoto = (1f * imageWidth) / imageHeight;
			
			float w = screenWidth;
			float h = screenHeight;
			
			if (keepAspectRatio) {

				boolean isPortraitImage = (imageWidth / imageHeight < 1);
				
				if (isPortraitImage) {
					
					if (ratioPhoto > ratioView) {
						h = viewWidth / ratioPhoto;
					} else {
						w = viewHeight * ratioPhoto;
					}
					
				} else {
					
					if (ratioPhoto < ratioView) {
						w = viewHeight * ratioPhoto;
					} else {
						h = viewWidth / ratioPhoto;
					}
				}

			}


			// Scale the bitmap
			float sX = w / imageWidth;
			float sY = h / imageHeight;

			// center the image in the view
			float deltaX = (viewWidth - w) / 2f;
			// Continuing the example, sX = sY = 0.54 and deltaY = (1920 - 540) / 2 = 690;
			// translating before scaling keeps the offset in surface pixels.
			float deltaY = (viewHeight - h) / 2f;
			
			canvas.translate(deltaX, deltaY);
			canvas.scale(sX, sY);

			doDraw(canvas);
		}

		super.onDraw(canvas); 
	}



	private final Designer designer;
	public Designer getDesigner(){
		return designer;
	}
	
	public void doDraw(Canvas canvas){
		
		// The lock needs setPhotoDesign to have set the design, and it shares a monitor with
		// Designer.onMeasure.
		synchronized (design) {
			designer.drawImage(canvas, mImage);
		}
	}



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screenHeight = height;
		screenWidth = width;
	}



	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawerThread = new DrawerThread(holder,this);
		drawerThread.setRunning(true);
		drawerThread.start();
	}



	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the drawing thread and blocks until it ends, retrying the join after any
		// interrupt.
		boolean retry = true;
		drawerThread.setRunning(false);
		while (retry) {
			try {
				drawerThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

	}


	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF startOffset = new PointF();
	private PointF mid = new PointF();
	float oldDist = 0f;

	private void handleLongPress(final MotionEvent event) {
		
		new Handler().postDelayed(new Runnable(){
			
			float startX = event.getX();
			float startY = event.getY();
			
			@Override
			public void run() {
				
				if (mode != DRAG) return;
				
				if (Math.abs(startX - RjSurfaceView.this.start.x) >= 10) return;
				
				if (Math.abs(startY - RjSurfaceView.this.start.y) >= 10) return;
				
				if (!designer.isWithinTextBounds(start)) return;
				
				Toast.makeText(RjSurfaceView.this.getContext(), "Long press", Toast.LENGTH_LONG).show();
			}
			
			
		}, 1000);
		
		
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			start.set(event.getX(), event.getY());
			startOffset.set(design.getLayout().getOffsetX(), design.getLayout().getOffsetY());
			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A second finger closer than 10 pixels is ignored, which also keeps oldDist away from
			// zero before it divides newDist.
			if (oldDist > 10f) {
				midPoint(mid, event);
				mode = ZOOM;
			}
			
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				if (designer.isWithinTextBounds(start)) {
					if (isEnabled()) { // Don't drag unless enabled
						
						// Drags apply only when the image and the surface share an orientation;
						// otherwise the event is consumed with no change.
						if (!isOkayToDrag()) {
							return true;
						}
						
						float deltaY = event.getY() - start.y; // create vector
						float deltaX = event.getX() - start.x;
						
						// A move that would push the Designer's bounds past the image margins is
						// dropped whole, not clamped.
						if (!designer.isNewOffsetWithinImageBounds(deltaX, deltaY)) return true;
						
						Layout l = design.getLayout();
						l.setOffsetX(startOffset.x + deltaX); // add vector to starting point
						l.setOffsetY(startOffset.y + deltaY);
						designer.onMeasure(true);
						
						// Refresh the last variables
						start.set(event.getX(), event.getY());
						// Resetting the start point after each applied move makes the next delta
						// incremental: moving from x 100 to 130 and then to 150 applies 30 and
						// then 20.
						startOffset.set(design.getLayout().getOffsetX(), design.getLayout().getOffsetY());
					}
				}
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					if (isEnabled()) { // Don't zoom unless enabled
						// Mode drops to NONE, so each pinch applies one scale factor, the new
						// finger spacing over the old: fingers going from 100 to 150 pixels apart
						// give 1.5.
						mode = NONE;
						float scaleFactor = newDist / oldDist;
						design.getLayout().setScaleFactor(scaleFactor);
						
						if (scaleFactor > 1f) {
							Logger.showToastMessage(getContext(), "Zoom out");
						} else {
							Logger.showToastMessage(getContext(), "Zoom in");
						}
						
						designer.onMeasure(true);
					}
				}
			}

			break;
		}
		return true;
	}
	
	private boolean isOkayToDrag() {
		
		boolean isImagePortrait = imageWidth < imageHeight;
		boolean isScreenPortrait = screenWidth < screenHeight;
		
		return isImagePortrait == isScreenPortrait;
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}





	public void setPhotoDesign(PhotoDesign design, PhotoOptions photoOptions) throws FileNotFoundException{

		try {

			this.design = design;

			// The old bitmap is recycled before decoding, so if loading fails the view keeps the
			// new design but has no image.
			if (mImage!=null){
				mImage.recycle();
				mImage=null;
			}
			Bitmap b = loadImage(design.getSourcePhoto(), photoOptions, design.getLayout().getRotation());
			if (b != null){
				// The Designer gets the scaled, rotated size, not the file's size, so its bounds
				// match the bitmap actually drawn.
				designer.setImage(b.getWidth(), b.getHeight(), design);
				imageWidth = b.getWidth();
				imageHeight = b.getHeight();
				mImage = b;
			}
		}
		catch(OutOfMemoryError e){
			throw e;
		}

	}


	/** 
	 * loads the image from file and scales and rotates it to the output size
	 **/
	private Bitmap loadImage(String filepath, PhotoOptions photoOptions, int rotation) throws OutOfMemoryError, FileNotFoundException{


		Logger.d(this, "loadImage() filepath: " + filepath);
		Bitmap b = null;

		try {
			// Load the source image
			b = BitmapFactory.decodeFile(filepath);

			if (b == null)
				throw new FileNotFoundException("Can't access file: " + filepath);
		} catch (OutOfMemoryError e) {
			throw e;
		}

		Rect size = photoOptions.getOutputSize(b);

		// scaleImage recycles the decoded bitmap unless it returns it, so only the returned bitmap
		// may be used.
		b = Designer.scaleImage(b,size.width(),size.height() , true, rotation);

		return b;
	}


	public void onChange() {
		designer.onMeasure(true);
	}

	/**
	 * Frees the bitmap; onDraw then draws nothing and getScreenshot returns null until
	 * setPhotoDesign loads another image.
	 */
	public void destroy() {
		if (mImage!=null){
			mImage.recycle();
			mImage = null;
		}
	}

}
