/*
 * Fetches the current account through "RJApi.view_account", which takes no parameters, and parses
 * the "result" object into a User. A missing, JSON-null or unreadable result returns an empty User
 * rather than null, and any JSONException is recorded against the response.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAccount extends RjApiMethod<User> {
	
    public ViewAccount() {
    }

	@Override
	public ServerRequest<User> makeServerRequest() {
		ServerRequestBuilder<User> builder = new ServerRequestBuilder<User>();
		builder.setMethod("RJApi.view_account")
		.setResponseParser(getResponseParser());
		return builder.build();
	}

    private ServerRequest.ResponseParser<User> getResponseParser() {
    	ServerRequest.ResponseParser<User> parser = new ServerRequest.ResponseParser<User>() {

			public User parse(ServerRequest<User> serverRequest, String rawResponse) {
				User user = new User();
				JSONObject jsonResult;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					// parseUser is called only when a result is present; otherwise the caller gets
					// the blank User created first.
					if (!jsonObject.isNull("result")) {
						jsonResult = jsonObject.getJSONObject("result");
						user = parseUser(jsonResult);
					}    				
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return user;
			}
    	};    	
    	return parser;
    }
}
