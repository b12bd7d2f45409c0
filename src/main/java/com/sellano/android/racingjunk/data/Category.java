/*
 * Holds one category entry (id, display name, ad count, a title type and a make id) as a
 * ListDisplayable. Because toString returns the name, any view that renders items through toString
 * shows the name directly.
 */
package com.sellano.android.racingjunk.data;

public class Category implements ListDisplayable {
	
	/**
	 * String values offered to callers for titleType; nothing in this class checks that titleType
	 * holds one of them.
	 */
	public static final String TYPE_TITLE = "title";
	public static final String TYPE_MAKE_MODEL_YEAR = "make_model_year";
	
	private long id;
	private String name;
	private int adsCount;
	private String titleType;
	private int acesMakeId;

	public Category(){}
	
	public Category(long id, String name, int adsCount, int acesMakeId){
		this.id = id;
		this.name = name;
		this.adsCount = adsCount;
		this.acesMakeId = acesMakeId;
	}

	@Override
	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAdsCount() {
		return adsCount;
	}

	public void setAdsCount(int adsCount) {
		this.adsCount = adsCount;
	}

	public String getName() {
		return name;
	}

	/**
	 * The text a spinner shows for it.
	 */
	@Override
	public String toString() {
		// Returns null when no name was set, as after the no-argument constructor.
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAcesMakeId() {
		return acesMakeId;
	}

	public void setAcesMakeId(int acesMakeId) {
		this.acesMakeId = acesMakeId;
	}

	public String getTitleType() {
		return titleType;
	}

	public void setTitleType(String titleType) {
		this.titleType = titleType;
	}

}
