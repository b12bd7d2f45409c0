/*
 * Fetches one message by id through "RJApi.view_message" and converts the "result" object into a
 * Message with parseMessage. If the result is missing or JSON null, the caller gets a new empty
 * Message. A JSONException while reading it is recorded against the response and also returns that
 * empty Message.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewMessage extends RjApiMethod<Message> {
	
	private long message_id;

	/**
	 * 
	 * @param message_id
	 */
	public ViewMessage(long message_id) {
		this.message_id = message_id;
	}
	
	@Override
	public ServerRequest<Message> makeServerRequest() {
		ServerRequestBuilder<Message> builder = new ServerRequestBuilder<Message>();
		// The message id is sent as a long parameter named "message_id".
		builder.setMethod("RJApi.view_message")
		.addParam("message_id", message_id)
		.setResponseParser(getResponseParser());
		return builder.build();
	}

    private ServerRequest.ResponseParser<Message> getResponseParser() {
    	ServerRequest.ResponseParser<Message> parser = new ServerRequest.ResponseParser<Message>() {

			public Message parse(ServerRequest<Message> serverRequest, String rawResponse) {
				Message message = new Message();
				// checkErrors is called outside the try, so the handler below covers only
				// getJSONObject and parseMessage.
				JSONObject jsonObject = checkErrors(serverRequest);
				JSONObject messageJson = null;
				try { 
					if (!jsonObject.isNull("result")) {
						messageJson = jsonObject.getJSONObject("result");
						message = parseMessage(messageJson);
					}
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return message;
			}    		
    	};
    	
    	return parser;
    }
}
