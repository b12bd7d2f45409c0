/*
 * Describes a purchasable ad upgrade with a unit price and a separate total. The display title is
 * filled lazily from a fixed SKU table, and setPrice seeds totalPrice while no total is set.
 */
package com.sellano.android.racingjunk.data;

import android.text.TextUtils;

import com.sellano.android.racingjunk.RjConstants;

public class Upgrade implements ListDisplayable, RjConstants {
	private long productId;
	private String sku;
	private String description;
	private String type;
	private double price;
	private int quantity;
	private String title;
	private double totalPrice = 0;
	private int optionIndex;

	public Upgrade() {
		
	}
	
	/**
	 * Assigns price directly rather than through setPrice, so totalPrice stays 0 here.
	 */
	public Upgrade(long productId, String sku, String description, String type, double price) {
		this.productId = productId;
		this.sku = sku;
		this.description = description;
		this.type = type;
		this.price = price;
	}

	@Override
	public long getId() {
		return productId;
	}

	public void setId(long productId) {
		this.productId = productId;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Copies price into totalPrice only while totalPrice is below 0.000001. On a fresh Upgrade,
	 * setPrice(9.99) makes the total 9.99, and a later setPrice(14.99) leaves it at 9.99.
	 */
	public void setPrice(double price) {
		this.price = price;
		if (totalPrice < 0.000001){
			totalPrice = price;
		}
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	/**
	 * Caches the SKU-derived name in title. When the table gives an empty string, the lookup runs
	 * again on every call.
	 */
	public String getTitle() {
		if (TextUtils.isEmpty(title)) {
			title = getTitleBySku();
		}
		return title;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getOptionIndex() {
		return optionIndex;
	}

	public void setOptionIndex(int optionIndex) {
		this.optionIndex = optionIndex;
	}

	/**
	 * quantity and optionIndex are not copied and start at 0, and title is recomputed from the
	 * SKU.
	 */
	public Upgrade copy() {
		Upgrade copy = new Upgrade();
		copy.productId = productId;
		copy.sku = sku;
		copy.description = description;
		copy.type = type;
		copy.price = price;
		copy.totalPrice = totalPrice;
		copy.title = getTitleBySku();
		return copy;
	}
	
	/**
	 * Exact SKUs are checked first; then any SKU starting with REPOST maps to "Ad Repost". Unknown
	 * SKUs give an empty string, and a null SKU throws at startsWith.
	 */
	private String getTitleBySku() {
		return "CLAD-G".equals(sku) ? "24-Photo Gallery" 
				: "CLAD-S".equals(sku) ? "Supersize Image" 
				: "CLAD-M".equals(sku) ? "Movie" 
				: "CLAD-F".equals(sku) ? "Featured Ad" 
				: "CLAD-P".equals(sku) ? "Premier Ad Club Account" 
				: "CLAD-BIG".equals(sku) ? "Big Ad" 
				: "CLAD-RE-D".equals(sku) ? "Automatic Repost Daily" 
				: "CLAD-RE-W".equals(sku) ? "Automatic Repost Weekly" 
				: "NEWSLETTER".equals(sku) ? "Newsletter" 
				: "CLAD-RTS".equals(sku) ? "Run Till It Sells" 
				: sku.startsWith("REPOST") ? "Ad Repost" 
				: "";
	}
}
