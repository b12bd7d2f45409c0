/*
 * Fetches the messages of one folder through the RJApi.list_messages call and turns the reply into
 * Message objects. makeServerRequest copies the four constructor values into request parameters
 * and attaches the parser built by getResponseParser. That parser later receives the completed
 * request, reads its "result" array and hands it to the inherited parseMessages.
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

public class ListMessages extends RjApiMethod<List<Message>> {

	private String folder;
	private int offset;
	private int limit;
	private boolean only_unread;
	
	public ListMessages(String folder, int offset, int limit, boolean only_unread){
		this.folder = folder;
		this.offset = offset;
		this.limit = limit;
		this.only_unread = only_unread;
	}
	
	@Override
	public ServerRequest<List<Message>> makeServerRequest() {
		ServerRequestBuilder<List<Message>> builder = new ServerRequestBuilder<List<Message>>();
		builder.setMethod("RJApi.list_messages")
			   .addParam("folder", folder)
			   .addParam("offset", offset)
			   .addParam("limit", limit)
			   .addParam("only_unread", only_unread)
			   .setResponseParser(getResponseParser());

		return builder.build();
	}

	private ResponseParser<List<Message>> getResponseParser() {
		ResponseParser<List<Message>> parser = new ResponseParser<List<Message>>() {
			@Override
			public List<Message> parse(
					ServerRequest<List<Message>> serverRequest, String rawResponse) {
				// Starts empty so the caller never gets null. The parseMessages output replaces it
				// only when parsing finishes without a JSONException, so a failure midway returns
				// this empty list, not a partial one.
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
