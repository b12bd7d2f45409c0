/*
 * Submits a new ad through the RJApi.post_ad call and returns the id the server assigns.
 * makeServerRequest first turns the optional photo into a Base64 string via Base64Util. It then
 * copies the Ad's fields into parameters and attaches the parser from getResponseParser, which
 * pulls ad_id out of the "result" object of the completed request.
 */
package com.sellano.android.racingjunk.api.method;

import android.text.TextUtils;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAd extends RjApiMethod<Long> {

	public static final int ERROR_MAXIMUM_AD_LIMIT = 1054;

	private Ad ad;
	private PhotoVideo photo;
	
	public PostAd(Ad ad, PhotoVideo image){
		this.ad = ad;
		this.photo = image;
	}
	
	@Override
	public ServerRequest<Long> makeServerRequest() {
		// photoUrl stays null when there is no photo, and TextUtils.isEmpty treats null and an
		// empty URL alike. In both cases no encoding happens and the image parameter is sent as
		// null.
		String photoUrl = null;
		if (photo != null) photoUrl = photo.getUrl();
		String base64 = null;
		if (!TextUtils.isEmpty(photoUrl)) {
			base64 = Base64Util.encodeImageToBase64(photoUrl);
		}
		ServerRequestBuilder<Long> builder = new ServerRequestBuilder<Long>();
		// Every ad is posted with a fixed duration of 12 that the Ad object cannot change. The
		// ad's address1 value is sent under the plain address key.
		builder.setMethod("RJApi.post_ad")
			   .addParam("category_id", ad.getCategoryId())
			   .addParam("title", ad.getTitle())
			   .addParam("subtitle", ad.getSubtitle())
			   .addParam("description", ad.getDescription())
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
			   .addParam("payment_methods", ad.getPaymentMethods())
			   .addParam("image", base64)
			   .addParam("year", ad.getYear())
			   .addParam("make_id", ad.getMakeId())
			   .addParam("model_id", ad.getModelId())
			   .addParam("submodel_id", ad.getSubModelId())
			   .addParam("duration", 12)
			   .setResponseParser(getResponseParser());
		
		return builder.build();
	}

	private ResponseParser<Long> getResponseParser() {
		ResponseParser<Long> parser = new ResponseParser<Long>() {
			@Override
			public Long parse(ServerRequest<Long> serverRequest, String rawResponse) {
				// Zero means no id was obtained. It is returned when result is null, when the
				// object lacks ad_id, or when a JSONException is recorded.
				long id = 0L;
				JSONObject jsonObject = checkErrors(serverRequest);
				try {
					if (!jsonObject.isNull("result")) {
						JSONObject jsonResult = jsonObject.getJSONObject("result");
						if (jsonResult != null && jsonResult.has("ad_id")) {
							id = jsonResult.getLong("ad_id");
						}
					} 
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return id;
			}
		};
		return parser;
	}

}
