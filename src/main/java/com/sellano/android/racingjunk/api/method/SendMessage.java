/*
 * Builds the "RJApi.send_message" request with the recipient id, subject, body and ad id, and
 * attaches the parser that turns the server's JSON reply into a Message. makeServerRequest puts
 * the parser into the builder, so each request carries its own way of reading its reply.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send a message to a user.
 * 
 */
public class SendMessage extends RjApiMethod<Message> {
	
	/**
	 * The four values are fixed at construction and sent unchanged as request parameters; nothing
	 * here checks or rewrites them.
	 */
	private int to_user_id;
	private String subject;
	private String body;
	private int ad_id;
	
	/**
	 * 
	 * @param to_user_id
	 * @param subject
	 * @param body
	 * @param ad_id
	 */
	public SendMessage(int to_user_id, String subject, String body, int ad_id) {
		this.to_user_id = to_user_id;
		this.subject = subject;
		this.body = body;
		this.ad_id = ad_id;
	}
	
	@Override
	public ServerRequest<Message> makeServerRequest() {
		ServerRequestBuilder<Message> builder = new ServerRequestBuilder<Message>();
		builder.setMethod("RJApi.send_message")
		.addParam("to_user_id", to_user_id)
		.addParam("subject", subject)
		.addParam("body", body)
		.addParam("ad_id", ad_id)
		.setResponseParser(getResponseParser());
		return builder.build();
	}

    private ServerRequest.ResponseParser<Message> getResponseParser() {
    	ServerRequest.ResponseParser<Message> parser = new ServerRequest.ResponseParser<Message>() {

			// Returns a blank Message, not null, when "result" is absent or JSON null. If reading
			// the result throws JSONException, the exception is recorded against the response and
			// the blank Message is still returned.
			public Message parse(ServerRequest<Message> serverRequest, String rawResponse) {
				Message message = new Message();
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
