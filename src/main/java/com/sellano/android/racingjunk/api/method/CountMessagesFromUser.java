/*
 * Counts the messages from one user through RJApi.count_messages_from_user and parses
 * message_count from the result object into an Integer. The sender id and the unread flag given to
 * the constructor become the from_user_id and only_unread parameters of every request built.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CountMessagesFromUser extends RjApiMethod<Integer> {

    /**
     * An int, unlike the long ids that DeleteMessage and DeleteAd take. It is set once, in the
     * constructor.
     */
    private int from_user_id;
    private boolean only_unread;

    public CountMessagesFromUser(int from_user_id, boolean only_unread) {
        this.from_user_id = from_user_id;
        this.only_unread = only_unread;
    }

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        reqBuilder.setMethod("RJApi.count_messages_from_user").
                addParam("from_user_id", from_user_id).
                addParam("only_unread", only_unread).
                setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser =
                new ServerRequest.ResponseParser<Integer>() {
                    @Override
                    public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                        // Stays 0 when result is absent or null, or when getInt throws and the
                        // catch passes the exception to addParseException.
                        int msgCount = 0;
                        try {
                            // The parser ignores rawResponse and works from the object that
                            // checkErrors returns for the request.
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
