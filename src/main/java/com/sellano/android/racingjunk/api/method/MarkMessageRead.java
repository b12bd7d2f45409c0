/*
 * Marks one message as read through the RJApi.mark_message_read call and reports the server's
 * answer as a Boolean. The parser from getResponseParser expects "result" to be an array whose
 * first element holds that answer.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkMessageRead extends RjApiMethod<Boolean> {
	
	private long messageId;

	public MarkMessageRead(long messageId) {
		this.messageId = messageId;
	}
	
	@Override
	public ServerRequest<Boolean> makeServerRequest() {
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.mark_message_read")
			   .addParam("message_id", messageId)
			   .setResponseParser(getResponseParser());
		return builder.build();
	}

	private ResponseParser<Boolean> getResponseParser() {
		ResponseParser<Boolean> parser = new ResponseParser<Boolean>() {
			@Override
			public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
				// Stays false when result is null. It also stays false when the array is empty or
				// its first element cannot be read as a boolean, since getBoolean(0) then throws a
				// JSONException, which is recorded instead.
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
