/*
 * Deletes one message through RJApi.delete_message, sending its id as message_id, and parses the
 * first element of the result array into a Boolean. The parser follows the pattern of the other
 * Boolean calls here: it defaults to false and reads result[0] only when result is present.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMessage extends RjApiMethod<Boolean> {

    /**
     * Set once, by the constructor, and sent unchanged on each request built.
     */
    private long message_id;

    public DeleteMessage(long message_id) {
        this.message_id = message_id;
    }

    @Override
    public ServerRequest<Boolean> makeServerRequest() {
        ServerRequestBuilder<Boolean> reqBuilder = new ServerRequestBuilder<Boolean>();

        reqBuilder.setMethod("RJApi.delete_message").
                addParam("message_id", message_id).
                setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
        ServerRequest.ResponseParser<Boolean> responseParser =
                new ServerRequest.ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
                        // For example, a reply whose result is [true] yields true. An empty array
                        // makes getBoolean(0) throw, so the catch records the error and false is
                        // returned.
                        Boolean success = false;
                        try {
                            JSONObject json = checkErrors(serverRequest);

                            if (!json.isNull("result")) {
                                JSONArray resultArray = json.getJSONArray("result");
                                success = resultArray.getBoolean(0);
                            }
                        } catch (JSONException je) {
                            addParseException(serverRequest.getResponse(), je);
                        }
                        return success;
                    }
                };
        return responseParser;
    }

}
