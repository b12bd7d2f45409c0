/*
 * Counts the messages in a named folder through RJApi.count_messages, optionally only the unread
 * ones, and parses message_count from the result object into an Integer. Both constructor
 * arguments are sent unchanged, as the folder and only_unread parameters.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CountMessages extends RjApiMethod<Integer> {

    /**
     * Folder name a caller can pass to the constructor to count the inbox.
     */
    public static final String FOLDER_INBOX = "inbox";

    private String folder;
    /**
     * Sent as the boolean only_unread parameter. For example, new CountMessages(FOLDER_INBOX,
     * true) sends folder "inbox" with only_unread true.
     */
    private boolean only_unread;

    public CountMessages(String folder, boolean only_unread) {
        this.folder = folder;
        this.only_unread = only_unread;
    }

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        reqBuilder.setMethod("RJApi.count_messages").
                addParam("folder", folder).
                addParam("only_unread", only_unread).
                setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser =
                new ServerRequest.ResponseParser<Integer>() {
                    @Override
                    public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                        // 0 is also what comes back when result is missing or message_count fails
                        // to parse, after addParseException has recorded the error.
                        int msgCount = 0;
                        try {
                            JSONObject json = checkErrors(serverRequest);

                            if (!json.isNull("result")) {
                                JSONObject resultObj = json.getJSONObject("result");
                                msgCount = resultObj.getInt("message_count");
                            }
                        } catch (JSONException je) {
                            addParseException(serverRequest.getResponse(), je);
                        }
                        return msgCount;
                    }
                };
        return responseParser;
    }

}
