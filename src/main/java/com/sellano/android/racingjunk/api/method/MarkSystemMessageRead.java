/*
 * Marks one system message as read through the RJApi.mark_system_message_read call, sending the id
 * under the system_message_id key. It returns the server's answer as a Boolean read from the first
 * element of the "result" array.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkSystemMessageRead extends RjApiMethod<Boolean> {

	private long messageId;
	
	public MarkSystemMessageRead(long messageId) {
		this.messageId = messageId;
	}
	
	@Override
	public ServerRequest<Boolean> makeServerRequest() {
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.mark_system_message_read")
			   .addParam("system_message_id", messageId)
			   .setResponseParser(getResponseParser());
		return builder.build();
	}

	private ResponseParser<Boolean> getResponseParser() {
		ResponseParser<Boolean> parser = new ResponseParser<Boolean>() {
			@Override
			public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
				// False is also the answer when result is null or when reading element 0 throws a
				// JSONException, for example on an empty array. The exception is recorded on the
				// response.
				boolean success = false;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
				
					if (!jsonObject.isNull("result")) {
						JSONArray array = jsonObject.getJSONArray("result");	
						success = array.getBoolean(0);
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
