/*
 * Records how a named view is placed: a whole-number rotation, x and y offsets and a scale factor.
 * These default to 0, 0, 0 and 1.0, with an empty name. The name is set only by the two-argument
 * constructor and read through name(), since there is no setter.
 */
package com.sellano.android.racingjunk.data;

import java.io.Serializable;

public class Layout implements Serializable {
	
	private int rotation = 0;
	private float offsetX = 0f;
	private float offsetY = 0f;
	private float scaleFactor = 1.0f;
	private String name = "";
	
	public Layout() {  }
	
	public Layout(String viewname, int rotation) {
		this.name = viewname;
		this.rotation = rotation;		
	}
	
	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public String name() {
		return name;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int mRotation) {
		this.rotation = mRotation;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor *= scaleFactor;
	}

	@Override
	public String toString() {
		// Gives a compact summary that leaves out the scale factor; new Layout("map", 90) prints
		// name:map;ro:90;xo:0.0;yo:0.0.
		StringBuilder sb = new StringBuilder();
		sb.append("name:").append(name)
		.append(";ro:").append(String.valueOf(rotation))
		.append(";xo:").append(String.valueOf(offsetX))
		.append(";yo:").append(String.valueOf(offsetY));
		return sb.toString();
	}
}
