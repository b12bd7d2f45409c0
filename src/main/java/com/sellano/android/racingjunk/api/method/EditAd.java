/*
 * Builds the server call that edits an existing ad and parses the returned ad. Each constructor
 * selects one of three kinds of edit, and makeServerRequest tests them in a fixed order. A
 * positive deleteImageId sends only the image to delete; otherwise a non-null photo sends only the
 * encoded image; otherwise the ad's full set of fields is sent. The ad id goes with every kind.
 * The parser turns the result object into an Ad through parseAd.
 */
package com.sellano.android.racingjunk.api.method;

import android.text.TextUtils;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.util.Base64Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit an ad
 * @param Ad ad
 * @param boolean (isDeleteVideo)
 * @summary  Can pass in either the entire Ad object, a photo object (to add a photo), the id of an image to delete it, or a flag to delete the video
 * @return Ad return an ad if it was edited successfully 				  
 */
public class EditAd extends RjApiMethod<Ad> {
	
	private Ad ad;
	private PhotoVideo photo;
	/**
	 * Zero means no image is to be deleted; only a value above zero is sent.
	 */
	private int deleteImageId;
	private boolean isDeleteVideo;
	
	public static final String PARAM_PHOTO_URL = "photo_url";

	public EditAd(Ad ad, boolean isDeleteVideo) {
		this.ad = ad;
		this.deleteImageId = 0;
		this.isDeleteVideo = isDeleteVideo;
	}
	
	public EditAd(Ad ad, int deleteImageId) {
		this.ad = ad;
		// This constructor leaves photo null and isDeleteVideo false. So EditAd(ad, 5) sends just
		// ad_id and delete_image 5, while EditAd(ad, 0) falls through to a full field edit.
		this.deleteImageId = deleteImageId;
	}
	
	public EditAd(Ad ad, PhotoVideo photo) {
		this.ad = ad;
		this.photo = photo;
		this.deleteImageId = 0;
	}

	@Override
	public ServerRequest<Ad> makeServerRequest() {

		ServerRequestBuilder<Ad> builder = new ServerRequestBuilder<Ad>();
		builder.setMethod("RJApi.edit_ad").addParam("ad_id", ad.getId());
		
		if (deleteImageId > 0){
			builder.addParam("delete_image", deleteImageId);
		}else if (photo != null){
			// The image map can be empty, but photo_url is still sent with the photo's url.
			builder.addParam("image", encodeImagesToBase64(photo))
				.addParam(PARAM_PHOTO_URL, photo.getUrl());
		}else {
			// params
			builder.addParam("title", ad.getTitle())
				.addParam("subtitle", ad.getSubtitle())
				.addParam("description", ad.getAdditionalText())
				.addParam("price", ad.getPrice())
				.addParam("zipcode", ad.getZipCode())
				.addParam("state", ad.getState())
				.addParam("city", ad.getCity())
				.addParam("country", ad.getCountry())
				.addParam("address", ad.getAddress1())
				.addParam("phone1", ad.getPhoneNumber())
				.addParam("is_trade", ad.isTradesAccepted())
				.addParam("trade_text", ad.getTradeDetails())
				.addParam("is_new", ad.isNew())
				.addParam("notes", ad.getBuyerInstructions())
				.addParam("payment_methods", ad.getPaymentMethods());
			
			if (deleteImageId > 0){
				builder.addParam("delete_image", deleteImageId);
			}
			if (ad.getDefaultImageId()>0){
				builder.addParam("default_image", ad.getDefaultImageId());
			}
			
			// Deleting the video takes priority: an empty video_embed is sent even if the ad holds
			// a url. With neither a delete flag nor a non-empty url, no video_embed is sent.
			if(isDeleteVideo){
				builder.addParam("video_embed", "");
			}else if (!TextUtils.isEmpty(ad.getVideoUrl())){
				
				builder.addParam("video_embed", ad.getVideoUrl());
			}
		}
		builder.setResponseParser(getResponseParser());
		return builder.build();
	}

	private ResponseParser<Ad> getResponseParser() {
		ResponseParser<Ad> parser = new ResponseParser<Ad>() {
			
			@Override
			public Ad parse(ServerRequest<Ad> serverRequest, String rawResponse) {
				
				// An empty Ad is returned when result is null or cannot be read.
				Ad ad = new Ad();
				JSONObject jsonObject = checkErrors(serverRequest);
				
				try {
					if (!jsonObject.isNull("result")) {
						JSONObject jsonResult = jsonObject.getJSONObject("result");
						if(jsonResult != null){
							ad = parseAd(jsonResult);
						}
					}
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return ad;
			}
			
		};
		
		return parser;
	}
	
	private Map<String, String> encodeImagesToBase64(PhotoVideo photo ) {
		String encodedImage = Base64Util.encodeImageToBase64(photo.getUrl());
		Map<String, String> image = new HashMap<String, String>();
		// A photo already marked uploaded, or one whose encoding comes back null, yields an empty
		// map with no data or default entries.
		if (encodedImage != null && !photo.isUploaded()) {
			image.put("data", encodedImage);
			image.put("default", String.valueOf(photo.isDefaultImage()));
		}
		return image;
	}
}
