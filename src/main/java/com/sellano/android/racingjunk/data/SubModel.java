package com.sellano.android.racingjunk.data;

/**
 * Id and name of an ACES vehicle submodel (trim). The spinner's prompt entry is
 * SubModel(0, "Submodel").
 */
public class SubModel {

	private int subModelId;
	private String subModelName;

	public SubModel() {
	}

	public SubModel(int subModelId, String subModelName) {
		this.subModelId = subModelId;
		this.subModelName = subModelName;
	}

	public int getSubModelId() {
		return subModelId;
	}

	public void setSubModelId(int subModelId) {
		this.subModelId = subModelId;
	}

	public String getSubModelName() {
		return subModelName;
	}

	/**
	 * The text a spinner shows for it.
	 */
	@Override
	public String toString() {
		return getSubModelName();
	}

	public void setSubModelName(String subModelName) {
		this.subModelName = subModelName;
	}
}
