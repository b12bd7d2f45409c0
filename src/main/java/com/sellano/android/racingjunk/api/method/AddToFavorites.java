/*
 * Builds a request for the RJApi.add_to_favorites server method that carries one ad id, and parses
 * the reply into a Boolean. Each makeServerRequest call creates a new builder and a new parser.
 * The parser reads the first element of the result array and falls back to false.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToFavorites extends RjApiMethod<Boolean> {

    public static final int ERROR_AD_ALREADY_FAVORITE = 1004;

    /**
     * Sent as the ad_id parameter and set once, by the constructor.
     */
    private long adId;

    public AddToFavorites(long adId) {
        this.adId = adId;
    }

    @Override
    public ServerRequest<Boolean> makeServerRequest() {
        ServerRequestBuilder<Boolean> reqBuilder = new ServerRequestBuilder<Boolean>();

        reqBuilder.setMethod("RJApi.add_to_favorites").
            addParam("ad_id", adId).
            setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
        ServerRequest.ResponseParser<Boolean> responseParser =
                new ServerRequest.ResponseParser<Boolean>() {
            @Override
            public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
                // Stays false when result is missing or JSON null, or when reading it throws. So
                // false alone does not tell a refusal apart from a reply that could not be read.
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
