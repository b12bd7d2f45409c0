/*
 * Describes one ad unit: its unit id, URL, pixel size, list position, tag and extra string
 * parameters. As a ListDisplayable it can share a list with other items that expose a long id. All
 * state comes from the constructors or setters; nothing here loads or shows the unit.
 */
package com.sellano.android.racingjunk.data;

import java.util.HashMap;
import java.util.Map;

public class Amobee implements ListDisplayable {

	public static String NAME_AMOBEE = "amobee";
	
	private long id;
	private String unitId;
	private String unitTag;
	private String unitUrl;
	private int unitPosition;
	private int width;
	private int height;
	/**
	 * Starts as an empty map so callers can put entries at once; setParams swaps in the caller's
	 * map by reference.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * Position labels for callers; no member of this class reads them.
	 */
	public final static String LOCATION_TOP = "top";
	public final static String LOCATION_BOTTOM = "bottom";
	
    /**
     * The int id widens to long, and width and height stay 0 until set.
     */
    public Amobee(int id, String adUnitId, String amobeeadurl) {
      
    	this.id = id;
    	this.unitId = adUnitId;
    	this.unitUrl = amobeeadurl;
   
    }
    
    public Amobee(int id, String adUnitId, String amobeeadurl, int width, int height) {
        
    	this.id = id;
    	this.unitId = adUnitId;
    	this.unitUrl = amobeeadurl;
    	this.width = width;
    	this.height = height;
    
    }
	
    /**
     * Leaves unitUrl at null and width and height at 0.
     */
    public Amobee(long id, String adUnitId) {
      
    	this.id = id;
    	this.unitId = adUnitId;
    
    }

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitTag() {
		return unitTag;
	}

	public void setUnitTag(String unitTag) {
		this.unitTag = unitTag;
	}

	public String getUnitUrl() {
		return unitUrl;
	}

	public void setUnitUrl(String unitUrl) {
		this.unitUrl = unitUrl;
	}
	
	public int getUnitPosition() {
		return unitPosition;
	}

	public void setUnitPosition(int unitPosition) {
		this.unitPosition = unitPosition;
	}
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}
}
