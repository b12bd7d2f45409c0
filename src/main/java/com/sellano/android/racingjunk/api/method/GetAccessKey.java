package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get an Access Key that can be used for making server calls to the APIs.
 * @param username
 * @param password
 * @return A String Map that includes a Map<> with the following keys:
 * <ul>
 * <li>access_key which will be your access key
 * <li>display_name which will be your logged in user's username
 * <li>user_id which is your logged in user's id
 * </ul>
 */
public class GetAccessKey extends RjApiMethod<Map<String, String>>{

	private String username;
	private String password;
	
	public static final String KEY_ACCESS_KEY = "access_key";
	public static final String KEY_DISPLAY_NAME = "display_name";
	public static final String KEY_USER_ID = "user_id";
	
	public GetAccessKey(String username, String password){
		
		this.username = username;
		this.password = password;
	} 
	
	@Override
	public ServerRequest<Map<String, String>> makeServerRequest(){
		ServerRequestBuilder<Map<String, String>> builder = new ServerRequestBuilder<Map<String, String>>();
		builder.setMethod("RJApi.get_access_key").addParam("username", username).addParam("password", password)
		.setResponseParser(getResponseParser());
		return builder.build();
	}

	private ResponseParser<Map<String, String>> getResponseParser(){
		ResponseParser<Map<String, String>> parser = new ResponseParser<Map<String, String>>(){

			@Override
			public Map<String, String> parse( ServerRequest<Map<String, String>> serverRequest,
					String rawResponse) {
				// A key is copied only when the server sent it. An error, a null result or a
				// missing key therefore yields a map without that entry, so callers must check for
				// absent keys.
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					JSONObject jsonResult = null;
					if (!jsonObject.isNull("result")){
						jsonResult = jsonObject.getJSONObject("result");
					  }
					if (jsonResult != null){
						if (jsonResult.has(KEY_ACCESS_KEY)){
							map.put(KEY_ACCESS_KEY, jsonResult.getString(KEY_ACCESS_KEY));
						}
						if (jsonResult.has(KEY_DISPLAY_NAME)){
							map.put(KEY_DISPLAY_NAME, jsonResult.getString(KEY_DISPLAY_NAME));
						}
						if (jsonResult.has(KEY_USER_ID)){
							// getString returns the value as text, so a numeric id arrives as a
							// string; for example, 42 becomes "42".
							map.put(KEY_USER_ID, jsonResult.getString(KEY_USER_ID));
						}
					}
					
					
				}catch (JSONException je){
					// The exception is recorded rather than thrown. Keys copied before the failure
					// stay in the returned map.
					addParseException(serverRequest.getResponse(), je);
				}
				return map;
			}
			
		};
		return parser;
	}
}
