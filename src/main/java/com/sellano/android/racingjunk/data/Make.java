package com.sellano.android.racingjunk.data;

/**
 * Id and name of an ACES vehicle make. The spinner's prompt entry is Make(0, "Make").
 */
public class Make {

	private int makeId;
	private String makeName;

	public Make() {
	}

	public Make(int makeId, String makeName) {
		this.makeId = makeId;
		this.makeName = makeName;
	}

	public int getMakeId() {
		return makeId;
	}

	public void setMakeId(int makeId) {
		this.makeId = makeId;
	}

	public String getMakeName() {
		return makeName;
	}

	/**
	 * The text a spinner shows for it.
	 */
	@Override
	public String toString() {
		return getMakeName();
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
	}
}
