package com.sellano.android.racingjunk.data;

import java.io.Serializable;

/**
 * One ad photo with its URLs in the sizes the server gives. Serializable, because image lists are
 * passed between screens in intents and bundles.
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 3818472961522870241L;

	private int imageId;
	private String imageUrl;
	private String thumbnailUrl;
	private String biggerThumbnailUrl;
	private String superSizeImageUrl;

	public Image() {
	}

	/**
	 * Only the main URL is set; the other URLs stay null and the id stays 0.
	 */
	public Image(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setBiggerThumbnailUrl(String biggerThumbnailUrl) {
		this.biggerThumbnailUrl = biggerThumbnailUrl;
	}

	public void setSuperSizeImageUrl(String superSizeImageUrl) {
		this.superSizeImageUrl = superSizeImageUrl;
	}

	@Override
	public String toString() {
		return "Image [imageId=" + imageId + ", imageUrl=" + imageUrl + ", thumbnailUrl="
				+ thumbnailUrl + ", biggerThumbnailUrl=" + biggerThumbnailUrl
				+ ", superSizeImageUrl=" + superSizeImageUrl + "]";
	}
}
