/*
 * Fetches the messages sent by one user through the RJApi.list_messages_from call and converts the
 * reply into Message objects. makeServerRequest sends the five constructor values as parameters
 * and attaches the parser from getResponseParser. The parser reads the "result" array of the
 * completed request and passes it to the inherited parseMessages.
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

public class ListMessagesFromUser extends RjApiMethod<List<Message>> {

	private int from_user_id;
	private int offset;
	private int limit;
	/**
	 * Sent unchanged as the ordering parameter; no value is checked or defaulted here.
	 */
	private String ordering;
	private boolean only_unread;

	public ListMessagesFromUser(int from_user_id, int offset, int limit, String ordering, boolean only_unread) {
		this.from_user_id = from_user_id;
		this.offset = offset;
		this.limit = limit;
		this.ordering = ordering;
		this.only_unread = only_unread;
	}

	@Override
	public ServerRequest<List<Message>> makeServerRequest() {
		ServerRequestBuilder<List<Message>> builder = new ServerRequestBuilder<List<Message>>();
		builder.setMethod("RJApi.list_messages_from")
			   .addParam("from_user_id", from_user_id)
			   .addParam("offset", offset)
			   .addParam("limit", limit)
			   .addParam("ordering", ordering)
			   .addParam("only_unread", only_unread)
			   .setResponseParser(getResponseParser());

		return builder.build();
	}

	private ResponseParser<List<Message>> getResponseParser() {
		ResponseParser<List<Message>> parser = new ResponseParser<List<Message>>() {
			@Override
			public List<Message> parse(
					ServerRequest<List<Message>> serverRequest, String rawResponse) {
				List<Message> messages = new ArrayList<Message>();
				JSONObject jsonObject = checkErrors(serverRequest);
				try {
					if (!jsonObject.isNull("result")) {
						JSONArray messagesJson = jsonObject.getJSONArray("result");
						messages = parseMessages(messagesJson);				
					}
				} catch (JSONException je) {
					// A malformed reply is recorded on the response rather than thrown. The list
					// returned stays the empty one created above, because the assignment from
					// parseMessages never ran.
					addParseException(serverRequest.getResponse(), je);
				}
				return messages;
			}
		};
		return parser;
	}

}
