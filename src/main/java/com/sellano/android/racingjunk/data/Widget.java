package com.sellano.android.racingjunk.data;

/**
 * A home list row that is not plain data. The type picks the row layout in WidgetStyler: 1 is a
 * button, 2 a search box and 300 a horizontal list.
 */
public class Widget implements ListDisplayable {
	private static final long serialVersionUID = 2284471619905530147L;

	private long id;
	private int type;
	private String text;
	/**
	 * Drawn left of the text on button rows; 0 means no icon.
	 */
	private int iconResId;

	public Widget(long id, int type, String text) {
		this.id = id;
		this.type = type;
		this.text = text;
	}

	@Override
	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
}
