package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the user info for GAM targeting
 * @param none
 * @return A String Map of key-value pairs for the targeting info put into a server call to GAM ad...
 */
public class GetUserGamTargetingInfo extends RjApiMethod<Map<String, String>>{

	
	@Override
	public ServerRequest<Map<String, String>> makeServerRequest(){
		ServerRequestBuilder<Map<String, String>> builder = new ServerRequestBuilder<Map<String, String>>();
		builder.setMethod("RJApi.get_user_gam_targeting_info")
			.setResponseParser(getResponseParser());
		return builder.build();
	}
	
	private ResponseParser<Map<String, String>> getResponseParser(){
		ResponseParser<Map<String, String>> parser = new ResponseParser<Map<String, String>>(){

			@Override
			public Map<String, String> parse(
					ServerRequest<Map<String, String>> serverRequest,
					String rawResponse) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					JSONObject jsonResult = null;
					if (!jsonObject.isNull("result")) {
						jsonResult = jsonObject.getJSONObject("result");
					}
					// A null or missing gam_targeting_info leaves the map empty.
					if ((jsonResult != null) && jsonResult.has("gam_targeting_info")){
						// The object form becomes key-value pairs, each value as its text. Any other
						// form falls through to the inner catch.
						try{
							JSONObject targetInfo = jsonResult.getJSONObject("gam_targeting_info");
							Iterator<String> keys = targetInfo.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								map.put(key, targetInfo.getString(key));
							}
						}catch (JSONException e){
							// gam_targeting_info did not seem to be an object.  So assume then it is an "MemberLvl" key. Put that into the map
							String gamInfo = jsonResult.getString("gam_targeting_info");
							map = new HashMap<String, String>();
							map.put("MemberLvl", gamInfo);
						}
					}
					
				}catch (JSONException e){
					// Only failures outside the inner fallback are recorded here, such as a result
					// that is not an object.
					addParseException(serverRequest.getResponse(), e);
				}
				return map;
			}
			
		};
		return parser;
		
	}
}
