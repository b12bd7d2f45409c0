/*
 * Fetches the messages exchanged with one user from the RJApi.list_message_thread_by_user server
 * method, one page at a time. The constructor stores the user id, offset, limit and an ordering
 * string, and all four are sent as parameters. The attached parser runs the inherited checkErrors
 * on the completed request and converts the "result" array with the inherited parseMessages. A
 * JSONException goes to addParseException, and the caller then receives an empty list.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMessageThreadByUser extends RjApiMethod<List<Message>> {

    /**
     * The user id is held as a long and sent as user_id.
     */
    private long user_id;
    /**
     * The ordering string is sent exactly as given. Its allowed values are not checked here.
     */
    private String ordering;
    private int offset;
    private int limit;

    public ListMessageThreadByUser(long user_id, int offset, int limit, String ordering) {
        this.user_id = user_id;
        this.offset = offset;
        this.limit = limit;
        this.ordering = ordering;
    }

    @Override
    public ServerRequest<List<Message>> makeServerRequest() {
        ServerRequestBuilder<List<Message>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_message_thread_by_user")
                .addParam("user_id", user_id)
                .addParam("offset", offset)
                .addParam("limit", limit)
                .addParam("ordering", ordering)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Message>> getResponseParser() {
        ServerRequest.ResponseParser<List<Message>> parser = new ServerRequest.ResponseParser<List<Message>>() {
            @Override
            public List<Message> parse(ServerRequest<List<Message>> serverRequest, String rawResponse) {
                // The list starts empty, so a missing or null "result", or a parse failure, gives
                // an empty list rather than null.
                List<Message> messages = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray messagesJson = jsonObject.getJSONArray("result");
                        // If parseMessages throws, this assignment is skipped and none of the
                        // messages parsed so far are returned.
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
