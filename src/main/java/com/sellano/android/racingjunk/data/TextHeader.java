package com.sellano.android.racingjunk.data;

/**
 * A section title row in a list; it holds only an id and the title text.
 */
public class TextHeader implements ListDisplayable {
	private static final long serialVersionUID = 4637025128390417781L;

	private long id;
	private String title;

	public TextHeader(long id, String title) {
		this.id = id;
		this.title = title;
	}

	@Override
	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
