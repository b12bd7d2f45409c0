package com.sellano.android.racingjunk.data;

/**
 * A home list card with a title and a count, e.g. the number of favorite ads.
 */
public class TextCard implements ListDisplayable {
	private static final long serialVersionUID = -6051938826716040259L;

	private long id;
	private String title;
	private int count;

	public TextCard(long id, String title, int count) {
		this.id = id;
		this.title = title;
		this.count = count;
	}

	@Override
	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}
}
