/*
 * Defines fixed output rectangles for common aspect ratios and reports a bitmap's own dimensions
 * as a Rect; the constructor ignores its Context.
 */
package com.sellano.android.racingjunk.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class PhotoOptions {
	/**
	 * Each Rect starts at 0,0, so its right and bottom are its width and height. The 16:9 pair
	 * uses 1056x594, which is 66 times 16 by 9.
	 */
	static final Rect SQUARE = new Rect(0, 0, 600, 600);
	static final Rect L_3X2 = new Rect(0, 0, 900, 600);
	static final Rect P_3X2 = new Rect(0, 0, 600, 900); 
	static final Rect L_4X3 = new Rect(0, 0, 800, 600);
	static final Rect P_4X3 = new Rect(0, 0, 600, 800);
	static final Rect L_16X9 = new Rect(0, 0, 1056, 594);
	static final Rect P_16X9 = new Rect(0, 0, 594, 1056);
	static final Rect L_3X1 = new Rect(0, 0, 1200, 400);
	static final Rect P_3X1 = new Rect(0, 0, 400, 1200);
	
	@SuppressWarnings("unused")
	public PhotoOptions(Context context) {
		
	}
	
	/**
	 * Returns the image size. A 900x600 bitmap gives a 900x600 Rect.
	 */
	public Rect getOutputSize(Bitmap image) {
		return new Rect(0, 0, image.getWidth(), image.getHeight());
	}
}
