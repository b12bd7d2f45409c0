package com.sellano.android.racingjunk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;

import com.sellano.android.racingjunk.data.PhotoDesign;

/**
 * Designer class lays out details of the editing components.
 * The class also renders the image with current design to Canvas
 */

public class Designer {

	/**
	 * layout margins
	 */
	final float minTextSize = 20;
	private final int minWidth = 100;
	private final int minHeight = 100;
	
	private final int margin = 50;
	public final Rect bounds = new Rect();
	

	/**
	 * Rectangle drawn over the image; x and y are the top-left corner and width and height its
	 * size, in image pixels.
	 */
	public class Border{
		/**
		 * paint for drawing
		 */
		private TextPaint paint;
		/**
		 * left-top position of background rectangle
		 */
		private float x;
		private float y;
		/**
		 * size of background rectangle
		 */
		private float width;
		private float height;

		public TextPaint getPaint() {
			return paint;
		}
		public void setPaint(TextPaint paint) {
			this.paint = paint;
		}
		public void setSize(float width, float height){
			this.width = width;
			this.height = height;
		}
	}

	private PhotoDesign design;
	
	public final Border border = new Border();
	int imageHeight;

	int imageWidth;


	public Designer(Context context) {
		design = new PhotoDesign();
		// create paint
		border.paint = createTextPaint();
		temp = createTextPaint();
	}


	// Temporary
	private TextPaint temp;
	

	/**
	 * draws the image with current design to view
	 * @param canvas where to draw graphics
	 */
	public void drawImage(Canvas canvas, Bitmap bmp){

		// set background color, the color that the padding areas should have
		canvas.drawColor(Color.BLACK);

		// draw the image at 0,0 as upper-left corner
		if (bmp!=null)	canvas.drawBitmap(bmp, 0, 0, null);

		// if photo is not valid yet then exit
		if (design == null) return;

		// Only the border rectangle is drawn over the photo; nothing else of the design is
		// rendered here.
		drawBorderLines(canvas, border);
	}

	/**
	 * updates the bounds so that they cover the whole image
	 */
	public void onMeasure(boolean force){
		// lock
		synchronized (design){

			// determine positions
			bounds.left = 0;
			bounds.top = 0;

			bounds.right = imageWidth;
			bounds.bottom = imageHeight;
		}
	}

	/**
	 * draws a border lines
	 * @param canvas
	 */
	private void drawBorderLines(Canvas canvas, Border border){

		canvas.drawRect(border.x, border.y, border.x+border.width, border.y+border.height, border.paint);
	}

	/**
	 * assign the image size and PhotoDesign
	 * set default parameters of border 
	 * @param design
	 */
	public void setImage(int width, int height, PhotoDesign design){

		// A null design leaves the previous image size and border untouched.
		if (design==null) return;

		imageWidth = width;
		imageHeight = height;

		this.design = design;

		// set a default layout for the start position of border on image
		border.x = margin;
		border.y = margin;

		// set a default size for the start border belt on image
		border.width = imageWidth - 2 * margin;
		// With margin 50, a 1000x800 image gets a border at 50,50 of size 900x700; an image of 100
		// pixels or less on a side gives a zero or negative size.
		border.height = imageHeight - 2 * margin;

		// recalculate all
		onMeasure(true);
		
	}

	/**
	 * scales and rotates the image; the source bitmap is recycled unless it is returned itself
	 * @param src source image
	 * @param desiredWidth
	 * @param desiredHeight
	 * @return
	 */
	public static Bitmap scaleImage(Bitmap src, int desiredWidth, int desiredHeight, boolean keepAspectRatio, int rotate){
		float sourceWidth = src.getWidth();
		float sourceHeight = src.getHeight();
		float ratio = sourceWidth / sourceHeight;

		float scaleX=desiredWidth;
		float scaleY=desiredHeight;

		int x = 0, y = 0, countX = src.getWidth(), countY = src.getHeight();

		boolean isSourcePortrait = (sourceWidth / sourceHeight < 1);
		// Integer division: any desired width smaller than the height gives 0, so this is true
		// only then; equal sides count as landscape.
		boolean isDestPortrait = (desiredWidth / desiredHeight < 1);

		// if we should keep aspect ratio of image and the source image is in
		// different orientation (portrait/landscape) from dest, adjust one dimension;
		// otherwise scale both dimensions to fit desired rectangle
		if (keepAspectRatio && isSourcePortrait != isDestPortrait){
			if (isSourcePortrait){
				// Width follows the desired height through the source ratio, e.g. height 800 and
				// ratio 0.5 give width 400.
				scaleX = scaleY * ratio;
			}
			else{
				// Height follows the desired width through the source ratio, e.g. width 800 and
				// ratio 2 give height 400.
				scaleY = scaleX / ratio;
			}
		}

		// Scale the bitmap
		float sX = scaleX / sourceWidth;
		float sY = scaleY / sourceHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(sX, sY);
		matrix.postRotate(rotate);

		// The whole source is used; the matrix scales first and then rotates, so width and height
		// swap in the result for 90 or 270 degrees.
		Bitmap result = Bitmap.createBitmap(src, x, y, countX, countY, matrix, true);

		// clear the memory; an identity matrix hands back the source itself
		if (result != src) src.recycle();
		
		return result;
	}
	
	private TextPaint createTextPaint() {
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setSubpixelText(true);
		textPaint.setStyle(Paint.Style.STROKE);

		return textPaint;
	}

	boolean isOutOfBounds;
	
	/**
	 * checks whether the bounds moved by the given offset stay within the image margins
	 */
	public boolean isNewOffsetWithinImageBounds(float offsetX, float offsetY) {

		final float borderLeft = bounds.left + offsetX;
		final float borderTop = bounds.top + offsetY;
		final float borderRight = bounds.right + offsetX;
		final float borderBottom = bounds.bottom + offsetY;
		
		// Left and right must keep a full margin from the edges, top and bottom only half, e.g. 25
		// pixels for margin 50.
		return margin <= borderLeft && margin/2 <= borderTop && imageWidth - margin >= borderRight && imageHeight - margin/2 >= borderBottom;
	}
	
	/**
	 * Hit test on the bounds grown by one margin on every side, so touches just outside the image
	 * still count.
	 */
	public boolean isWithinTextBounds(PointF pointToTest) {

		final int padding = margin;
		final float borderLeft = bounds.left - padding;
		final float borderTop = bounds.top - padding;
		final float borderRight = bounds.right + padding;
		final float borderBottom = bounds.bottom + padding;

		return 	(borderLeft <= pointToTest.x) && (borderTop <= pointToTest.y) && (borderRight >= pointToTest.x) && (borderBottom >= pointToTest.y);
	}



	public boolean isOutOfBounds() {
		return isOutOfBounds;
	}


	public void setOutOfBounds(boolean isOutOfBounds) {
		this.isOutOfBounds = isOutOfBounds;
	}



}
