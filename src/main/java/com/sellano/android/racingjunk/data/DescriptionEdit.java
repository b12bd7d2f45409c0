package com.sellano.android.racingjunk.data;

import java.io.Serializable;

/**
 * Text added to an ad's description after it was posted, with the time it was added in
 * milliseconds.
 */
public class DescriptionEdit implements Serializable {
	private static final long serialVersionUID = -2675318249125907312L;

	private String text;
	private long time;

	public DescriptionEdit() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "DescriptionEdit [text=" + text + ", time=" + time + "]";
	}
}
