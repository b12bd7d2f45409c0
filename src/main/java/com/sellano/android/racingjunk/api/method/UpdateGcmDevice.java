/*
 * Sends a stored device id and a new registration id to "RJApi.update_gcm_device" and returns
 * whether the server reported success, read from the first element of the "result" array.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGcmDevice extends RjApiMethod<Boolean> {
	
	private int gcmDeviceId;
	private String registrationId;
	
    public UpdateGcmDevice(int gcmDeviceId, String registrationId) {
    	this.gcmDeviceId = gcmDeviceId;
    	this.registrationId = registrationId;
    }
    
	@Override
	public ServerRequest<Boolean> makeServerRequest() {
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.update_gcm_device")
		.setResponseParser(getResponseParser());
		// These addParam calls act on the same builder as the chained calls above, and they run
		// before build is called.
		builder.addParam("gcm_device_id", gcmDeviceId);
		builder.addParam("registration_id", registrationId);
		return builder.build();
	}
	
    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
    	ServerRequest.ResponseParser<Boolean> parser = new ServerRequest.ResponseParser<Boolean>() {

			public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
				Boolean success = false;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					
					// False is the default. A missing or JSON-null result returns false. A result
					// that is not an array, or an empty array, also returns false after the
					// JSONException is recorded.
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
