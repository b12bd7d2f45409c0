/*
 * Counts message threads through RJApi.count_message_thread_by_user, sending the logged-in user's
 * id, and parses message_count from the result object into an Integer. The user id is taken from
 * the PersistenceManager singleton when makeServerRequest runs, not when the object is
 * constructed.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CountMessageThreadByUser extends RjApiMethod<Integer> {

    public CountMessageThreadByUser() {
    }

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        // The id is read at build time, so a request built after a login change carries the new
        // user. A request built before login sends whatever getLoggedInUserId returns at that
        // moment.
        reqBuilder.setMethod("RJApi.count_message_thread_by_user").
                addParam("user_id", PersistenceManager.getInstance().getLoggedInUserId()).
                setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser =
                new ServerRequest.ResponseParser<Integer>() {
                    @Override
                    public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                        // Stays 0 when result is absent or null, or when message_count cannot be
                        // parsed and the exception is passed to addParseException.
                        int msgThreadCount = 0;
                        try {
                            JSONObject json = checkErrors(serverRequest);

                            if (!json.isNull("result")) {
                                JSONObject resultObj = json.getJSONObject("result");
                                msgThreadCount = resultObj.getInt("message_count");
                            }
                        } catch (JSONException je) {
                            addParseException(serverRequest.getResponse(), je);
                        }
                        return msgThreadCount;
                    }
                };
        return responseParser;
    }

}
