/*
 * Fetches one page of message threads in a named folder from the RJApi.list_message_threads server
 * method. The constructor stores the folder name, offset and limit, and makeServerRequest sends
 * all three as parameters. The attached parser runs the inherited checkErrors on the completed
 * request and converts the "result" array with the inherited parseMessages. A JSONException is
 * reported through addParseException, and an empty list is returned.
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

public class ListMessageThreads extends RjApiMethod<List<Message>> {

    /**
     * The folder name is sent unchanged as the folder parameter. No check of its value is made
     * here.
     */
    private String folder;
    private int offset;
    private int limit;

    public ListMessageThreads(String folder, int offset, int limit) {
        this.folder = folder;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ServerRequest<List<Message>> makeServerRequest() {
        ServerRequestBuilder<List<Message>> builder = new ServerRequestBuilder<>();
        builder
                .setMethod("RJApi.list_message_threads")
                .addParam("folder", folder)
                .addParam("offset", offset)
                .addParam("limit", limit)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Message>> getResponseParser() {
        ServerRequest.ResponseParser<List<Message>> parser = new ServerRequest.ResponseParser<List<Message>>() {
            @Override
            public List<Message> parse(ServerRequest<List<Message>> serverRequest, String rawResponse) {
                // The list starts empty, so a null or missing "result", or a JSONException,
                // returns an empty list rather than null.
                List<Message> messages = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray messagesJson = jsonObject.getJSONArray("result");
                        // If parseMessages throws, this assignment never happens and the empty
                        // list is what the caller sees.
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
