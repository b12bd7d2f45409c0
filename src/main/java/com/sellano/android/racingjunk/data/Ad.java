/*
 * Models one classified listing as a mutable, serializable bean: price, seller contact, location,
 * dates, promotion flags, media URLs, vehicle identifiers and chosen payment methods. Most members
 * are plain accessors. The few with logic are the location formatter, the payment-method toggles
 * and the image helpers. The formatter relies on the city, state and country getters turning null
 * into an empty string. The toggles all share one integer set, and the image helpers merge the
 * main image URL with the gallery list. Collections with getters are returned by reference, so
 * callers edit them in place.
 */
package com.sellano.android.racingjunk.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Ad implements ListDisplayable {

	/**
	 * Fixed stream id for Java serialization, which Ad needs because ListDisplayable extends
	 * Serializable. Keeping it unchanged lets Ad objects serialized earlier still load after
	 * fields are added, while changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -4228243174504125637L;

	private long id;
	private String title;
	private double price = 0;
	private long datePosted;
	private long expiryDate;
	private long biggerExpiryDate;
	private long premierExpiryDate;
	private long featuredExpiryDate;
	private boolean isFavorite;
	private boolean isFeatured;
	private boolean isPremium;
	private boolean isBigger;
	private String materials;
	private String imageUrl;
	private String type;
	private long userId = 0;
	private String phoneNumber = "";
	private String username = "";
	private String description;

	private String subtitle;

	private boolean isNew;
	private double latitude;
	private double longitude;
	
	private String tradeDetails;
	private String buyerInstructions;
	private String category;
	private String address1;
	private String address2;
	private String city;
	private String country;
	private String state;
	private String zipCode;
	private boolean isTradesAccepted;
	/**
	 * Field initializers run before any constructor body, so the long constructor can add to this
	 * list. Because it starts empty rather than null, getAllImages can iterate it straight away.
	 */
	private List<Image> imageGallery = new ArrayList<Image>();
	private String additionalText;
	private List<DescriptionEdit> descriptionEdits = new ArrayList<DescriptionEdit>();

	private String videoUrl;

	private String superSizeImageUrl;
	private String thumbnailUrl;
	private String biggerThumbnailUrl;

	private boolean hasGallery;
	private boolean hasMovie;
	private boolean hasSuperSizeImage;
	private boolean hasRunItTillSells;
	
	private int categoryId;
	private int year;
	private int makeId;
	private int modelId;
	private int subModelId;
	
	/**
	 * Both stay -1 until setHourOfDay or setDayOfWeek is called, and those setters store any int
	 * without a range check.
	 */
	private int hourOfDay = -1;
	private int dayOfWeek = -1;

	private int imageId;

	// payment method codes: 1 = PayPal, 2 = cheque, 3 = credit, 4 = cash
	private Set<Integer> paymentMethods = new HashSet<Integer>();

	private List<Integer> deletedImages = new ArrayList<Integer>();
	private boolean isMandatoryFieldEmpty;

	private List<Reposts> reposts = new ArrayList<Reposts>();
	
	private String subCategory;

	private boolean isTwitterSelected;
	private boolean isFacebookSelected;

	private long defaultImageId;
	
	public Ad() {
		super();
	}

	/**
	 * Sets only the id. Every other field keeps its declared default, such as empty collections, a
	 * price of 0 and -1 for hourOfDay and dayOfWeek.
	 */
	public Ad(long id){
		this.id = id;
	}
	/**
	 * The float price widens to double. Fields not passed keep their defaults, so userId is 0,
	 * phoneNumber and username are empty, and the gallery is empty.
	 */
	public Ad(long id, String title, float price, long datePosted,
			String statePrefecture, String country, boolean isFavorite) {
		super();
		this.id = id;
		this.title = title;
		this.price = price;
		this.datePosted = datePosted;
		this.state = statePrefecture;
		this.country = country;
		this.isFavorite = isFavorite;
	}

	/**
	 * mainImageUrl is not stored in imageUrl; it is wrapped as the first gallery Image. As a
	 * result, getAllImages does not add it a second time, and hasGalleryItems ignores it unless
	 * hasGallery or hasMovie is set.
	 */
	public Ad(long id, String title, String mainImageUrl, float price,
			long datePosted, long expiryDate, String statePrefecture, String country,
			boolean isFavorite, boolean isFeatured, String materials,
			String sellerPhoneNumber, String description, boolean isUsed, 
			String tradeDetails, String buyerInstructions) 
	{
		super();
		this.id = id;
		this.title = title;
		this.price = price;
		this.datePosted = datePosted;
		this.expiryDate = expiryDate;

		this.state = statePrefecture;
		this.country = country;

		this.isFavorite = isFavorite;
		this.isFeatured = isFeatured;
		this.materials = materials;
		this.phoneNumber = sellerPhoneNumber;
		this.description = description;
		this.isNew = isUsed;
		this.tradeDetails = tradeDetails;
		this.buyerInstructions = buyerInstructions;
		// This runs even when mainImageUrl is null, so the gallery always ends up with exactly one
		// entry after this constructor.
		this.imageGallery.add(new Image(mainImageUrl)); //add image to gallery
	}

	/**
	 * A flag the caller sets and reads back; nothing in this class computes it from the other
	 * fields.
	 */
	public boolean isMandatoryFieldEmpty() {
		return isMandatoryFieldEmpty;
	}
	public void setMandatoryFieldEmpty(boolean isMandatoryFieldEmpty) {
		this.isMandatoryFieldEmpty = isMandatoryFieldEmpty;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getDatePosted() {
		return datePosted;
	}

	public void setDatePosted(long datePosted) {
		this.datePosted = datePosted;
	}

	/**
	 * Builds a short place label from country, state and city. An empty or null country gives an
	 * empty string, and the builder never sees a null because the getters return empty strings
	 * instead.
	 */
	public String getFormattedLocation(){

		StringBuilder location = new StringBuilder();
		
		// This test reads the raw field and is case-sensitive, so "us" falls to the second branch.
		// For "US" the result is always city, comma, state: with a null city and state "TX" it
		// yields ", TX".
		if ("US".equals(country)){
			location
				.append(getCity())
				.append(", ")
				.append(getState());
		} 
		else if (!TextUtils.isEmpty(getCountry())){
			
			// Outside the US the state is optional. Country "CA" with state "Ontario" gives
			// "Ontario, CA", and with an empty state just "CA".
			if (!TextUtils.isEmpty(getState())) {
				location
					.append(getState())
					.append(", ");
			}
			
			location
				.append(getCountry());
		}

		return location.toString();
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String sellerPhoneNumber) {
		this.phoneNumber = sellerPhoneNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String sellerUsername) {
		this.username = sellerUsername;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long sellerUserId) {
		this.userId = sellerUserId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getMaterials() {
		return materials;
	}

	public void setMaterials(String materials) {
		this.materials = materials;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTradeDetails() {
		return tradeDetails;
	}

	public void setTradeDetails(String tradeDetails) {
		this.tradeDetails = tradeDetails;
	}

	public String getBuyerInstructions() {
		return buyerInstructions;
	}

	public void setBuyerInstructions(String buyerInstructions) {
		this.buyerInstructions = buyerInstructions;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl(){
		return this.imageUrl; 
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	/**
	 * Returning an empty string for null keeps getFormattedLocation from appending the text
	 * "null"; getCountry and getState follow the same rule.
	 */
	public String getCity() {
		return city != null ? city : "";
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country != null ? country : "";
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state != null ? state : "";
	}

	public void setState(String statePrefecture) {
		this.state = statePrefecture;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * Credit is code 3 in paymentMethods. All four is/set pairs read and write that one set, so
	 * replacing it through setPaymentMethods changes what each of them reports.
	 */
	public boolean isCreditSelected() {
		return paymentMethods.contains(3);
	}

	public void setCreditSelected(boolean isCreditSelected){
		// Adding a code already present, or removing one that is absent, leaves the set unchanged,
		// so repeated calls are harmless. The int is boxed to Integer, so remove matches by value.
		if (isCreditSelected) paymentMethods.add(3);
		else paymentMethods.remove(3);
	}

	public boolean isPaypalSelected() {
		return paymentMethods.contains(1);
	}

	public void setPaypalSelected(boolean isPaypalSelected){
		if (isPaypalSelected) paymentMethods.add(1);
		else paymentMethods.remove(1);
	}

	public boolean isCashSelected() {
		return paymentMethods.contains(4);
	}

	public void setCashSelected(boolean isCashSelected){
		if (isCashSelected) paymentMethods.add(4);
		else paymentMethods.remove(4);
	}

	public boolean isChequeSelected() {
		return paymentMethods.contains(2);
	}

	public void setChequeSelected(boolean isChequeSelected){
		if (isChequeSelected) paymentMethods.add(2);
		else paymentMethods.remove(2);
	}
	
	public boolean isTradesAccepted() {
		return isTradesAccepted;
	}

	public void setTradesAccepted(boolean isTradesAccepted) {
		this.isTradesAccepted = isTradesAccepted;
	}

	public long getBiggerExpiryDate() {
		return biggerExpiryDate;
	}

	public void setBiggerExpiryDate(long biggerExpiryDate) {
		this.biggerExpiryDate = biggerExpiryDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setBigger(boolean isBigger) {
		this.isBigger = isBigger;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public long getPremierExpiryDate() {
		return premierExpiryDate;
	}
	
	public long getFeaturedExpiryDate(){
		return featuredExpiryDate;
	}

	public void setPremierExpiryDate(long premierExpiryDate) {
		this.premierExpiryDate = premierExpiryDate;
	}

	public void setFeaturedExpiryDate(long featuredExpiryDate) {
		this.featuredExpiryDate = featuredExpiryDate;
	}

	public String getSuperSizeImageUrl() {
		return superSizeImageUrl;
	}

	public void setSuperSizeImageUrl(String superSizeImageUrl) {
		this.superSizeImageUrl = superSizeImageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getBiggerThumbnailUrl() {
		return biggerThumbnailUrl;
	}

	public void setBiggerThumbnailUrl(String biggerThumbnailUrl) {
		this.biggerThumbnailUrl = biggerThumbnailUrl;
	}
	
	/**
	 * Returns the live list, not a copy. Adding to it changes this ad's gallery and what
	 * getAllImages returns.
	 */
	public List<Image> getImageGallery() {
		return imageGallery;
	}

	/**
	 * A non-null list is stored by reference, so later edits by the caller show up here. For null,
	 * the current list is emptied in place, which also empties any list a caller got earlier from
	 * getImageGallery.
	 */
	public void setImageGallery(List<Image> imageGallery) {
		if (imageGallery != null) {
			this.imageGallery = imageGallery;
		} else {
			//This is done to avoid NPE
			this.imageGallery.clear();
		}
	}

	public String getAdditionalText() {
		return additionalText;
	}

	public void setAdditionalText(String additionalText) {
		this.additionalText = additionalText;
	}

	public List<DescriptionEdit> getDescriptionEdits() {
		return descriptionEdits;
	}

	/**
	 * Same null rule as setImageGallery: a null argument clears the current list in place, and an
	 * earlier reference to that list sees it become empty.
	 */
	public void setDescriptionEdits(List<DescriptionEdit> descriptionEdits) {
		if (descriptionEdits != null) {
			this.descriptionEdits = descriptionEdits;
		} else {
			//This is done to avoid NPE
			this.descriptionEdits.clear();
		}
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	/**
	 * Returned by reference, so edits go straight into the state the four payment toggles read.
	 */
	public Set<Integer> getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(Set<Integer> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}
	
	/**
	 * True when the gallery flag or movie flag is set, or when there is a main image URL.
	 */
	public boolean hasGalleryItems(){
		return hasGallery || hasMovie || !TextUtils.isEmpty(imageUrl);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	/**
	 * Returns a new list with the main image first, followed by every gallery entry. The main
	 * image is included only if imageUrl is non-empty and no gallery entry has an equal URL. With
	 * imageUrl "a" and a gallery of [b], the result is [a, b], where the new a carries this ad's
	 * thumbnail, bigger thumbnail and super-size URLs. With a gallery of [a, b], the result is
	 * just [a, b].
	 */
	public List<Image> getAllImages(){
		List<Image> images = new ArrayList<Image>();
		if (!TextUtils.isEmpty(imageUrl)){
			boolean isInGallery = false;
			// Uses exact string equality, so URLs that differ only in case or query text count as
			// different images and both are returned.
			for (Image i: imageGallery){
				if (imageUrl.equals(i.getImageUrl())){
					isInGallery = true;
					break;
				}
			}
			if (!isInGallery){
				Image image = new Image(imageUrl);
				image.setThumbnailUrl(thumbnailUrl);
				image.setBiggerThumbnailUrl(biggerThumbnailUrl);
				image.setSuperSizeImageUrl(superSizeImageUrl);
				images.add(image);
			}
		}
		// The entries are the same Image objects held by the gallery, so editing one changes the
		// ad. Adding to or removing from the returned list does not.
		if (imageGallery != null) images.addAll(imageGallery);
		return images;
	}

	public boolean isHasSuperSizeImage() {
		return hasSuperSizeImage;
	}

	public void setHasSuperSizeImage(boolean hasSuperSizeImage) {
		this.hasSuperSizeImage = hasSuperSizeImage;
	}

	public boolean isHasRunItTillSells() {
		return hasRunItTillSells;
	}

	public void setHasRunItTillSells(boolean hasRunItTillSells) {
		this.hasRunItTillSells = hasRunItTillSells;
	}

	public boolean isHasMovie() {
		return hasMovie;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMakeId() {
		return makeId;
	}

	public void setMakeId(int makeId) {
		this.makeId = makeId;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public int getSubModelId() {
		return subModelId;
	}

	public void setSubModelId(int subModelId) {
		this.subModelId = subModelId;
	}

	public boolean isHasGallery() {
		return hasGallery;
	}

	public void setHasGallery(boolean hasGallery) {
		this.hasGallery = hasGallery;
	}

	public void setHasMovie(boolean hasMovie) {
		this.hasMovie = hasMovie;
	}

	public boolean isPremium() {
		return isPremium;
	}

	public void setPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	public boolean isBigger() {
		return isBigger;
	}

	public List<Reposts> getReposts() {
		return reposts;
	}

	public void setReposts(List<Reposts> reposts) {
		this.reposts = reposts;
	}

	public boolean isTwitterSelected() {
		return isTwitterSelected;
	}

	public void setTwitterSelected(boolean isTwitterSelected) {
		this.isTwitterSelected = isTwitterSelected;
	}

	public boolean isFacebookSelected() {
		return isFacebookSelected;
	}

	public void setFacebookSelected(boolean isFacebookSelected) {
		this.isFacebookSelected = isFacebookSelected;
	}

	public long getDefaultImageId() {
		return defaultImageId;
	}

	public void setDefaultImageId(long defaultImageId) {
		this.defaultImageId = defaultImageId;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	/**
	 * Lists the instance fields by name, all except isMandatoryFieldEmpty. Null fields print as
	 * "null", and the collections print through their own toString.
	 */
	@Override
	public String toString() {
		return "Ad [id=" + id + ", title=" + title + ", price=" + price
				+ ", datePosted=" + datePosted + ", expiryDate=" + expiryDate
				+ ", biggerExpiryDate=" + biggerExpiryDate
				+ ", premierExpiryDate=" + premierExpiryDate
				+ ", featuredExpiryDate=" + featuredExpiryDate
				+ ", isFavorite=" + isFavorite + ", isFeatured=" + isFeatured
				+ ", isPremium=" + isPremium + ", isBigger=" + isBigger
				+ ", materials=" + materials + ", imageUrl=" + imageUrl
				+ ", type=" + type + ", userId=" + userId + ", phoneNumber="
				+ phoneNumber + ", username=" + username + ", description="
				+ description + ", subtitle=" + subtitle + ", isNew=" + isNew
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", tradeDetails=" + tradeDetails + ", buyerInstructions="
				+ buyerInstructions + ", category=" + category + ", address1="
				+ address1 + ", address2=" + address2 + ", city=" + city
				+ ", country=" + country + ", state=" + state + ", zipCode="
				+ zipCode + ", isTradesAccepted=" + isTradesAccepted
				+ ", imageGallery=" + imageGallery + ", additionalText="
				+ additionalText + ", descriptionEdits=" + descriptionEdits
				+ ", videoUrl=" + videoUrl + ", superSizeImageUrl="
				+ superSizeImageUrl + ", thumbnailUrl=" + thumbnailUrl
				+ ", biggerThumbnailUrl=" + biggerThumbnailUrl + ", hasGallery="
				+ hasGallery + ", hasMovie=" + hasMovie + ", hasSuperSizeImage="
				+ hasSuperSizeImage + ", hasRunItTillSells=" + hasRunItTillSells
				+ ", categoryId=" + categoryId + ", year=" + year + ", makeId="
				+ makeId + ", modelId=" + modelId + ", subModelId=" + subModelId
				+ ", hourOfDay=" + hourOfDay + ", dayOfWeek=" + dayOfWeek
				+ ", imageId=" + imageId + ", paymentMethods=" + paymentMethods
				+ ", deletedImages=" + deletedImages + ", reposts=" + reposts
				+ ", isTwitterSelected=" + isTwitterSelected
				+ ", isFacebookSelected=" + isFacebookSelected
				+ ", defaultImageId=" + defaultImageId + ", subCategory="
				+ subCategory + "]";
	}

}
