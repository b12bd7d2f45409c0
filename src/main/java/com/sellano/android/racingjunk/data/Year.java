package com.sellano.android.racingjunk.data;

/**
 * An ACES vehicle year, kept as text, e.g. "1969". The year spinner's prompt entry is a Year whose
 * text is the prompt itself.
 */
public class Year {

	private String year;

	public Year() {
	}

	public Year(String year) {
		this.year = year;
	}

	public String getYear() {
		return year;
	}

	/**
	 * The text a spinner shows for it.
	 */
	@Override
	public String toString() {
		return getYear();
	}

	public void setYear(String year) {
		this.year = year;
	}
}
