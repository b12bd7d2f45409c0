/*
 * Holds a saved search: title, query text, exclusion terms, sort settings, many filters and a
 * location. A frequency string doubles as the enabled flag: isEnabled and setEnabled read and
 * write frequency, so the two views cannot disagree. toString renders every field except copy into
 * one string, and saveCopy stores that string. Comparing a later toString with getStringCopy shows
 * whether anything changed since the snapshot.
 */
package com.sellano.android.racingjunk.data;

import java.util.Arrays;

public class SearchQuery implements ListDisplayable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String queryString;
	private boolean isSearchAllFields;
	private String exclusionTerms;
	/**
	 * Only "push" in any case counts as enabled. setEnabled writes "push" or "weekly", but
	 * setFrequency can store any other value, which then reads as disabled.
	 */
	private String frequency;
	private String sortCriteria;
	private String sortOrdering;
	private int filterCategoryId;
	private String filterCondition;
	private String filterPaymentType;
	/**
	 * Prices and coordinates start at 0, so toString shows 0.0 for them until a setter changes
	 * them.
	 */
	private float filterMinPrice = 0;
	private float filterMaxPrice = 0;
	private String filterCountry;
	private String filterState;
	private String filterZipCode;
	private int filterRadius;
	private boolean filterPhotoAdsOnly;
	private boolean filterGalleryAdsOnly;
	/**
	 * Stored by reference. getFilterStates hands out this same array, so editing its elements
	 * changes later toString output without any setter.
	 */
	private String[] filterStates;
	private float latitude = 0;
	private float longitude = 0;
	/**
	 * Snapshot taken by saveCopy; it stays null until saveCopy is first called.
	 */
	private String copy;
	
	/**
	 * Leaves frequency null, so isEnabled returns false until a frequency is set.
	 */
	public SearchQuery() {
		
	}
	
	/**
	 * Routes enabled through setEnabled, so frequency becomes "push" or "weekly"; exclusion terms,
	 * sort and filter fields keep their defaults.
	 */
	public SearchQuery(long id, String name, boolean enabled, String queryString) {
		this.id = id;
		this.title = name;
		this.queryString = queryString;
		setEnabled(enabled);
	}
	
	@Override
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String name) {
		this.title = name;
	}

	public boolean isEnabled() {
		// Calling equalsIgnoreCase on the literal needs no null check: a null frequency gives
		// false, and "PUSH" gives true.
		return "push".equalsIgnoreCase(frequency);
	}
	public void setEnabled(boolean enabled) {
		this.frequency = enabled ? "push" : "weekly";
	}
	public String getQueryString() {
		return queryString;
	}
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	public String getExclusionTerms() {
		return exclusionTerms;
	}
	public void setExclusionTerms(String exclusionTerms) {
		this.exclusionTerms = exclusionTerms;
	}
	public boolean isSearchAllFields() {
		return isSearchAllFields;
	}
	public void setSearchAllFields(boolean isSearchAllFields) {
		this.isSearchAllFields = isSearchAllFields;
	}
	public String getSortCriteria() {
		return sortCriteria;
	}
	public void setSortCriteria(String sortCriteria) {
		this.sortCriteria = sortCriteria;
	}
	public String getSortOrdering() {
		return sortOrdering;
	}
	public void setSortOrdering(String sortOrdering) {
		this.sortOrdering = sortOrdering;
	}
	public String getFilterCondition() {
		return filterCondition;
	}
	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}
	public String getFilterPaymentType() {
		return filterPaymentType;
	}
	public void setFilterPaymentType(String filterPaymentType) {
		this.filterPaymentType = filterPaymentType;
	}
	public float getFilterMinPrice() {
		return filterMinPrice;
	}
	public void setFilterMinPrice(float filterMinPrice) {
		this.filterMinPrice = filterMinPrice;
	}
	public float getFilterMaxPrice() {
		return filterMaxPrice;
	}
	public void setFilterMaxPrice(float filterMaxPrice) {
		this.filterMaxPrice = filterMaxPrice;
	}
	public String getFilterCountry() {
		return filterCountry;
	}
	public void setFilterCountry(String filterCountry) {
		this.filterCountry = filterCountry;
	}
	public String getFilterState() {
		return filterState;
	}
	public void setFilterState(String filterState) {
		this.filterState = filterState;
	}
	public String getFilterZipCode() {
		return filterZipCode;
	}
	public void setFilterZipCode(String filterZipCode) {
		this.filterZipCode = filterZipCode;
	}
	public int getFilterRadius() {
		return filterRadius;
	}
	public void setFilterRadius(int filterRadius) {
		this.filterRadius = filterRadius;
	}
	public boolean isFilterPhotoAdsOnly() {
		return filterPhotoAdsOnly;
	}
	public void setFilterPhotoAdsOnly(boolean filterPhotoAdsOnly) {
		this.filterPhotoAdsOnly = filterPhotoAdsOnly;
	}
	public boolean isFilterGalleryAdsOnly() {
		return filterGalleryAdsOnly;
	}
	public void setFilterGalleryAdsOnly(boolean filterGalleryAdsOnly) {
		this.filterGalleryAdsOnly = filterGalleryAdsOnly;
	}
	public int getFilterCategoryId() {
		return filterCategoryId;
	}
	public void setFilterCategoryId(int filterCategoryId) {
		this.filterCategoryId = filterCategoryId;
	}
	public String[] getFilterStates() {
		return filterStates;
	}
	public void setFilterStates(String[] filterStates) {
		this.filterStates = filterStates;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public float getLatitude() {
		return latitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public float getLongitude() {
		return longitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * This string acts as a snapshot for getStringCopy comparisons, filterStates by its contents.
	 * Each field is followed by a comma, including the last.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// With id 5, title "Trucks" and enabled true, the output starts "5, Trucks, push, ", and
		// unset prices appear as "0.0".
		sb.append(id).append(", ");
		sb.append(title).append(", ");
		sb.append(frequency).append(", ");
		sb.append(queryString).append(", ");
		sb.append(exclusionTerms).append(", ");
		sb.append(isSearchAllFields).append(", ");
		sb.append(sortCriteria).append(", ");
		sb.append(sortOrdering).append(", ");
		sb.append(filterCategoryId).append(", ");
		sb.append(filterCondition).append(", ");
		sb.append(filterPaymentType).append(", ");
		sb.append(filterMinPrice).append(", ");
		sb.append(filterMaxPrice).append(", ");
		sb.append(filterCountry).append(", ");
		sb.append(filterState).append(", ");
		// For example, {"CA", "NV"} appends "[CA, NV]", and a null array appends "null".
		sb.append(Arrays.toString(filterStates)).append(", ");
		sb.append(filterZipCode).append(", ");
		sb.append(filterRadius).append(", ");
		sb.append(filterPhotoAdsOnly).append(", ");
		sb.append(filterGalleryAdsOnly).append(", ");
		sb.append(latitude).append(", ");
		sb.append(longitude).append(", ");
		return sb.toString();
	}
	
	/**
	 * Returns null before the first saveCopy. The snapshot does not update when fields change
	 * later.
	 */
	public String getStringCopy() {
		return copy;
	}
	
	/**
	 * Replaces any earlier snapshot. Because copy is left out of toString, taking two snapshots in
	 * a row yields the same text.
	 */
	public void saveCopy() {
		copy = toString();
	}
}
