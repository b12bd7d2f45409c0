/*
 * Sends seller profile details (name, address, country, city, state, zip code, phone) to
 * "RJApi.signup_seller" and reduces the server's reply to a single success flag. The parser looks
 * only at the first element of the "result" array and falls back to false whenever the result is
 * missing or unreadable.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupSeller extends RjApiMethod<Boolean> {
	
	private String firstName;
	private String lastName;
	private String address;
	private String address2;
	private String country;
	private String city;
	private String state;
	private String zipCode;
	private String phone;
	
    /**
     * @param firstName
     * @param lastName
     * @param address
     * @param address2
     * @param country
     * @param city
     * @param state
     * @param zipCode
     * @param phone
     */
    public SignupSeller(
    	String firstName,
    	String lastName,
    	String address,
    	String address2,
    	String country,
    	String city,
    	String state,
    	String zipCode,
    	String phone
    ) {
    	this.firstName = firstName;
    	this.lastName = lastName;
    	this.address = address;
    	this.address2 = address2;
    	this.country = country;
    	this.city = city;
    	this.state = state;
    	this.zipCode = zipCode;
    	this.phone = phone;
    }
    
	@Override
	public ServerRequest<Boolean> makeServerRequest() {
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.signup_seller")
		.addParam("first_name", ""+firstName)
		.addParam("last_name", ""+lastName)
		.addParam("address", ""+address)
		.addParam("address2", ""+address2)
		.addParam("country", ""+country)
		.addParam("city", ""+city)
		.addParam("state", ""+state)
		.addParam("zipcode", ""+zipCode)
		.addParam("phone", ""+phone)
		.setResponseParser(getResponseParser());
		return builder.build();
	}
	
    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
    	ServerRequest.ResponseParser<Boolean> parser = new ServerRequest.ResponseParser<Boolean>() {

			public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
				Boolean success = false;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					
					// A result of [true] yields true. A missing or JSON-null result leaves the
					// value false. A result that is not an array, or an empty array (getBoolean(0)
					// throws JSONException), is recorded as a parse exception and also yields
					// false.
					if (!jsonObject.isNull("result")) {
						JSONArray result = jsonObject.getJSONArray("result");
						success = result.getBoolean(0);
					}    				
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return success;
			}
    		
    	};
    	
    	return parser;
    }
}
