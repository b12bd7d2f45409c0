/*
 * Fetches system messages through the RJApi.list_system_messages call, sending only offset and
 * limit, and converts the reply into Message objects. The parser from getResponseParser reads the
 * "result" array of the completed request. It hands that array to the inherited parseMessages, the
 * same conversion the folder and per-user message lists use.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSystemMessages extends RjApiMethod<List<Message>> {

	private int offset;
	private int limit;
	
	public ListSystemMessages(int offset, int limit){
		this.offset = offset;
		this.limit = limit;
	}
	
	@Override
	public ServerRequest<List<Message>> makeServerRequest() {
		ServerRequestBuilder<List<Message>> builder = new ServerRequestBuilder<List<Message>>();
		builder.setMethod("RJApi.list_system_messages")
			   .addParam("offset", offset)
			   .addParam("limit", limit)
			   .setResponseParser(getResponseParser());

		return builder.build();
	}

	private ResponseParser<List<Message>> getResponseParser() {
		ResponseParser<List<Message>> parser = new ResponseParser<List<Message>>() {
			@Override
			public List<Message> parse(
					ServerRequest<List<Message>> serverRequest, String rawResponse) {
				// Returned as is when result is null or a JSONException is recorded, so callers
				// get an empty list instead of null on a bad reply.
				List<Message> messages = new ArrayList<Message>();
				JSONObject jsonObject = checkErrors(serverRequest);
				try {
					if (!jsonObject.isNull("result")) {
						JSONArray messagesJson = jsonObject.getJSONArray("result");
						messages = parseMessages(messagesJson);					
					}
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return messages;
			}
		};
		return parser;
	}

}
