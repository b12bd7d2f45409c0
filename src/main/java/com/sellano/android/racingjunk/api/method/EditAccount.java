package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.User;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit a user account
 * @param Map<String, Object> editedFields
 * @return user   if account was updated successfully when valid data is passed in.  
 */
public class EditAccount extends RjApiMethod<User>{

	private Map<String, Object> editedFields;

	public static final String KEY_FIRSTNAME = "first_name";
	public static final String KEY_LASTNAME = "last_name";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_ADDRESS2 = "address2";
	public static final String KEY_ZIPCODE = "zip_code";
	public static final String KEY_STATE =  "state";
	public static final String KEY_CITY = "city";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_EMAIL = "email"; 
	public static final String KEY_FIRST_PARTY_EMAILS = "get_first_party_emails";
	public static final String KEY_THIRD_PARTY_EMAILS = "get_third_party_emails";
	
		
	/**
	 * Edit a user. Pass in the user's fields that have to be edited
	 * @param editedFields This is the information of the User that we need to edit. Only pass the required field like First name, 
	 * Last name, username etc
	 */
	public EditAccount(Map<String, Object> editedFields){
		this.editedFields = editedFields;
	}
	/* (non-Javadoc)
	 * @see com.sellano.android.racingjunk.api.method.RjApiMethod#makeServerRequest()
	 */
	@Override
	public ServerRequest<User> makeServerRequest() {
		ServerRequestBuilder<User> builder = new ServerRequestBuilder<User>();
		builder.setMethod("RJApi.edit_account");
				
		// Only the keys in editedFields are sent, so fields left out of the map are not part of
		// the request. The KEY_ constants above name the fields this map is expected to carry.
		builder.addParams(editedFields);
		builder.setResponseParser(getResponseParser());
		return builder.build();
	}
	
	private ResponseParser<User> getResponseParser() {
		ResponseParser<User> parser = new ResponseParser<User>() {
			
			@Override
			public User parse(ServerRequest<User> serverRequest, String rawResponse) {
				// A blank User is returned rather than null when result is null or parsing fails.
				User user = new User();
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					if (!jsonObject.isNull("result")) {
						JSONObject jsonResult = jsonObject.getJSONObject("result");
						user = parseUser(jsonResult);
					}
				} catch (JSONException je) {
					// The exception is recorded on the response instead of being thrown. If
					// parseUser fails, the assignment never happens and callers get the blank
					// User.
					addParseException(serverRequest.getResponse(), je);
				}
				return user;
			}
		};
		return parser;
	}


}
