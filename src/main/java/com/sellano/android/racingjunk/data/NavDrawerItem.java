package com.sellano.android.racingjunk.data;

/**
 * One navigation drawer row: a title, an icon resource and a count shown as a badge when it is
 * above 0.
 */
public class NavDrawerItem implements ListDisplayable {
	private static final long serialVersionUID = -1873094672240931958L;

	private long id;
	private String title;
	private int resIcon;
	private int count;

	public NavDrawerItem(long id, String title, int resIcon, int count) {
		this.id = id;
		this.title = title;
		this.resIcon = resIcon;
		this.count = count;
	}

	@Override
	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getResIcon() {
		return resIcon;
	}

	public int getCount() {
		return count;
	}
}
