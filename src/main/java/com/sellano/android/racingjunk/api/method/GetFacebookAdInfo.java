/*
 * Builds the server call that fetches the link and post text for sharing one ad on Facebook, and
 * parses the reply into a string map. The parser copies url and post_text from the result object
 * only when each key is present, so callers must allow for either key being absent.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get info neded to share an ad on Facebook
 * @param Long ad_id :   
 * Return A map that has 2 attributes: url to be used as a link for the Facebook share, and post_text as the text of the post.
 *
 */
public class GetFacebookAdInfo extends RjApiMethod<Map<String, String>>{

	private long adId;
	
	public static final String KEY_URL = "url";
	public static final String KEY_POST_TEXT = "post_text";
	
	public GetFacebookAdInfo(long adId){
		this.adId = adId;
	}
	
	@Override
	public ServerRequest<Map<String, String>> makeServerRequest(){
		ServerRequestBuilder<Map<String, String>> builder = new ServerRequestBuilder<Map<String, String>>();
		builder.setMethod("RJApi.get_facebook_ad_info").addParam("ad_id", adId)
			.setResponseParser(getResponseParser());
		return builder.build();
	}
	
	private ResponseParser<Map<String, String>> getResponseParser(){
		ResponseParser<Map<String, String>> parser = new ResponseParser<Map<String, String>>(){

			@Override
			public Map<String, String> parse( ServerRequest<Map<String, String>> serverRequest,
					String rawResponse) {
				// An empty map comes back when result is null, when neither key is present, or
				// when reading fails.
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					JSONObject jsonResult = null;
					if (!jsonObject.isNull("result")) {
						jsonResult = jsonObject.getJSONObject("result");
					}
					// If result exists but holds only url, the map has one entry, and a lookup of
					// KEY_POST_TEXT in it gives null.
					if (jsonResult != null){
						if (jsonResult.has(KEY_URL)){
							map.put(KEY_URL, jsonResult.getString(KEY_URL));
						}
						if (jsonResult.has(KEY_POST_TEXT)){
							map.put(KEY_POST_TEXT, jsonResult.getString(KEY_POST_TEXT));
						}
					}
					}catch (JSONException je){
						addParseException(serverRequest.getResponse(), je);
					}
			
				return map;
			}
		};
		return parser;
	}
}
