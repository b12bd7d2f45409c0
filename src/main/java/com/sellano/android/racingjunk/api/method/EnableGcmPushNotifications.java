/*
 * Builds the server call that turns on push notifications for one gcm device id and reads a
 * Boolean from the reply. The parser takes the first element of the result array as the answer.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enable Gcm notifications (turn on Push notifications)
 * @param constructor gcmDeviceId 
 * @return True if it was successfully enabled; or false if it was not
 *
 */
public class EnableGcmPushNotifications extends RjApiMethod<Boolean>{
	private int gcmDeviceId;
	public EnableGcmPushNotifications(int gcmDeviceId){
		this.gcmDeviceId = gcmDeviceId;
	}
	
	@Override
	public ServerRequest<Boolean> makeServerRequest(){
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.enable_gcm_push_notifications").addParam("gcm_device_id", gcmDeviceId)
			.setResponseParser(getResponseParser());
		return builder.build();
	}
	
	
	private ResponseParser<Boolean> getResponseParser(){
		ResponseParser<Boolean> parser = new ResponseParser<Boolean>(){

			@Override
			public Boolean parse(ServerRequest<Boolean> serverRequest,
					String rawResponse) {
				// Stays false when result is null or the reply cannot be read, so false covers
				// both a refusal and a failed parse.
				Boolean success = false;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					if (!jsonObject.isNull("result")) {
						JSONArray jsonResult = jsonObject.getJSONArray("result");
						// A result of [true] gives true; an empty array throws and leaves false.
						success = jsonResult.getBoolean(0);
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
