/*
 * Records a photo edit as source and output photo strings plus a Layout whose rotation builds up
 * through applyLayout; isSameAs compares two such records.
 */
package com.sellano.android.racingjunk.data;

import java.io.Serializable;

public class PhotoDesign implements Serializable {
	
	private long id;
	private String sourcePhoto;
	private String outputPhoto;
	private Layout layout = new Layout();
	
	@SuppressWarnings("unused")
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getSourcePhoto() {
		return sourcePhoto;
	}
	public void setSourcePhoto(String photo) {
		this.sourcePhoto = photo;
	}
	@SuppressWarnings("unused")
	public String getOutputPhoto() {
		return outputPhoto;
	}
	public void setOutputPhoto(String outputPhoto) {
		this.outputPhoto = outputPhoto;
	}
	
	public void setLayout(Layout layout) {
		this.layout = layout;
	}
	
	@SuppressWarnings("unused")
	public Layout getLayout() {
		return layout;
	}
	
	/**
	 * Only rotation is read from the argument; it is added onto this design's own Layout object in
	 * place, so a rotation of 90 followed by 180 leaves 270.
	 */
	public void applyLayout(Layout layout) {
		this.layout.setRotation(this.layout.getRotation() + layout.getRotation());
	}
	
	/**
	 * Needs a non-null source photo on this design. It returns false whenever this output photo is
	 * null, even if the other's is null too, and it compares layouts by their toString text.
	 */
	public boolean isSameAs(PhotoDesign other) {
		return other != null 
				&& getSourcePhoto().equals(other.getSourcePhoto()) 
				&& getOutputPhoto() != null
				&& getOutputPhoto().equals(other.getOutputPhoto())
				&& getLayout().toString().equals(other.getLayout().toString());
	}
}
