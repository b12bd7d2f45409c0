/*
 * Loads one ad by id through "RJApi.view_ad" and parses the "result" object into an Ad. A missing,
 * JSON-null or unreadable result returns an empty Ad instead of null.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Ad;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAd extends RjApiMethod<Ad> {

	private long adId;

    /**
     * Error code for an ad that is not active, kept as a public field.
     */
    public static int ERROR_AD_NOT_ACTIVE = 1083;

    /**
     * @param adId
     */
    public ViewAd(long adId) {
    	this.adId = adId;
	}

	@Override
	public ServerRequest<Ad> makeServerRequest() {
		ServerRequestBuilder<Ad> builder = new ServerRequestBuilder<Ad>();
		builder.setMethod("RJApi.view_ad")
		.addParam("ad_id", adId)
		.setResponseParser(getResponseParser());
		return builder.build();
	}

    private ServerRequest.ResponseParser<Ad> getResponseParser() {
    	ServerRequest.ResponseParser<Ad> parser = new ServerRequest.ResponseParser<Ad>() {

			public Ad parse(ServerRequest<Ad> serverRequest, String rawResponse) {
				Ad ad = new Ad();
				JSONObject jsonResult;
				// checkErrors runs before the try block, so the JSONException handler covers only
				// the reading of "result" and parseAd.
				JSONObject jsonObject = checkErrors(serverRequest);
				try {
					if (!jsonObject.isNull("result")) {
						jsonResult = jsonObject.getJSONObject("result");
						ad = parseAd(jsonResult);
					}    				
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return ad;
			}
    	};    	
    	return parser;
    }
}
