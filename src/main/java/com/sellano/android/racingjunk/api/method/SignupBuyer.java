/*
 * Registers a buyer account through "RJApi.signup_buyer" and reads the new account's access key,
 * display name and user id into a string map. The parser copies only the keys the server actually
 * returns, so the map handed back can be empty or partial. It is always the map created at the
 * start of parse, never null.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupBuyer extends RjApiMethod<Map<String, String>> {
	
	private String username;
	private String password;
	private String email;
	private boolean newsletter;
	private boolean third_party;
	
    /**
     * These keys are used both to read the server's result object and to store values in the
     * returned map, so a caller can look up entries with the same constants.
     */
    public static final String KEY_ACCESS_KEY = "access_key";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_USER_ID = "user_id";
    
    /**
     * Numeric error codes for this signup call, kept as public constants.
     */
    public static final int ERROR_ALL_FIELDS_REQUIRED = 1016;
    public static final int ERROR_INVALID_USERNAME = 1018;
    public static final int ERROR_USERNAME_ALREADY_IN_USE = 1019;
    public static final int ERROR_INVALID_EMAIL = 1020;
    public static final int ERROR_EMAIL_ALREADY_IN_USE = 1021;
    public static final int ERROR_INVALID_PASSWORD = 1024;
	
	/**
	 * @param username
	 * @param email
	 * @param password
	 * @param newsletter
	 * @param third_party
	 */
	public SignupBuyer(String username, String email, String password, boolean newsletter, boolean third_party) {
		this.username = username;
		this.password = password;
		this.email = email;
		this.newsletter = newsletter;
		this.third_party = third_party;
	}
	
	@Override
	public ServerRequest<Map<String, String>> makeServerRequest() {
		ServerRequestBuilder<Map<String, String>> builder = new ServerRequestBuilder<Map<String, String>>();
		// Concatenating with the empty string sends each text field as a String; a null field is
		// sent as the text "null" rather than being left out.
		builder.setMethod("RJApi.signup_buyer")
		.addParam("username", ""+username)
		.addParam("email", ""+email)
		.addParam("password", ""+password)
		.addParam("newsletter", newsletter)
		.addParam("third_party", third_party)
		.setResponseParser(getResponseParser());
		return builder.build();
	}

    private ServerRequest.ResponseParser<Map<String, String>> getResponseParser() {
    	ServerRequest.ResponseParser<Map<String, String>> parser = new ServerRequest.ResponseParser<Map<String, String>>() {

			public Map<String, String> parse(ServerRequest<Map<String, String>> serverRequest, String rawResponse) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					JSONObject jsonResult = null;
					if (!jsonObject.isNull("result")) {
						jsonResult = jsonObject.getJSONObject("result");
					}

					// Each key is copied only if it is present, so a result of {"user_id": 42}
					// gives a map holding just user_id. If a JSONException is thrown partway, the
					// entries copied before it stay in the map and the exception is recorded
					// against the response.
					if (jsonResult != null) {
						if (jsonResult.has(KEY_ACCESS_KEY)) {
							map.put(KEY_ACCESS_KEY, jsonResult.getString(KEY_ACCESS_KEY));
						}
						if (jsonResult.has(KEY_DISPLAY_NAME)) {
							map.put(KEY_DISPLAY_NAME, jsonResult.getString(KEY_DISPLAY_NAME));
						}
						if (jsonResult.has(KEY_USER_ID)) {
							map.put(KEY_USER_ID, jsonResult.getString(KEY_USER_ID));
						}
					}    				
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return map;
			}
    		
    	};
    	
    	return parser;
    }
}
