package com.sellano.android.racingjunk.data;

/**
 * Id and name of an ACES vehicle model. The spinner's prompt entry is Model(0, "Model").
 */
public class Model {

	private int modelId;
	private String modelName;

	public Model() {
	}

	public Model(int modelId, String modelName) {
		this.modelId = modelId;
		this.modelName = modelName;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	/**
	 * The text a spinner shows for it.
	 */
	@Override
	public String toString() {
		return getModelName();
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
