/*
 * Describes one photo or video item for list display: an id, a URL, an optional icon resource, a
 * content URL, and flags for video, deleting, default image and uploaded state. Which fields start
 * out set depends on the constructor chosen. Everything else changes only through setters.
 */
package com.sellano.android.racingjunk.data;

public class PhotoVideo implements ListDisplayable {
	private static final long serialVersionUID = -4228243174504125637L;
	private long id;
	private String url;
	private int iconResId;
	private boolean isVideo;
	private String contentUrl;
	private boolean isDeleting;
	private boolean isDefaultImage;
	private long thumbnailId;
	private boolean isUploaded;

	/**
	 * Only this constructor copies id into thumbnailId; the other two leave thumbnailId at 0.
	 */
	public PhotoVideo(long id, String url) {
		this.id = id;
		this.url = url;
		this.thumbnailId = id;
	}
	
	public PhotoVideo(long id, String url, int iconResId) {
		this.id = id;
		this.url = url;
		this.iconResId = iconResId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@SuppressWarnings("unused")
	public void setId(long id) {
		this.id = id;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	@Override
	public long getId() {
		return id;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	/**
	 * An icon-only item: id stays 0 and url stays null.
	 */
	public PhotoVideo(int iconResId) {
		this.iconResId = iconResId;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public boolean isDeleting() {
		return isDeleting;
	}

	public void setDeleting(boolean isDeleting) {
		this.isDeleting = isDeleting;
	}

	public boolean isDefaultImage() {
		return isDefaultImage;
	}

	public void setDefaultImage(boolean isDefaultImage) {
		this.isDefaultImage = isDefaultImage;
	}

	public long getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(long thumbnailId) {
		this.thumbnailId = thumbnailId;
	}
	
	/**
	 * Lists only id, url, iconResId, isVideo, contentUrl and isDeleting; isDefaultImage,
	 * thumbnailId and isUploaded do not appear.
	 */
	@Override
	public String toString() {
		return "PhotoVideo [id=" + id + ", url=" + url + ", iconResId="
				+ iconResId + ", isVideo=" + isVideo + ", contentUrl="
				+ contentUrl + ", isDeleting=" + isDeleting + "]";
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}
}
