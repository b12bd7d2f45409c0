/*
 * Calls RJApi.delete_favorite_ad with an ad id and parses the first element of the result array
 * into a Boolean. It follows the same pattern as AddToFavorites: the same ad_id parameter and the
 * same array-shaped result.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteAd extends RjApiMethod<Boolean> {

    public static final String PARAM_AD_ID = "ad_id";

    public static final int ERROR_AD_NOT_FAVORITE = 1072;

    /**
     * Sent under PARAM_AD_ID. Its long type matches the one in DeleteAd and AddToFavorites.
     */
    private long adId;

    public DeleteFavoriteAd(long adId) {
        this.adId = adId;
    }

    @Override
    public ServerRequest<Boolean> makeServerRequest() {
        ServerRequestBuilder<Boolean> reqBuilder = new ServerRequestBuilder<Boolean>();

        reqBuilder.setMethod("RJApi.delete_favorite_ad").
            addParam(PARAM_AD_ID, adId).
            setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
        ServerRequest.ResponseParser<Boolean> responseParser =
                new ServerRequest.ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
                        // Defaults to false. It keeps that value when result is missing or null,
                        // or when the first array element cannot be read as a boolean; in that
                        // case the error goes to addParseException.
                        Boolean success = false;
                        try {
                            // rawResponse goes unused; the JSON comes from checkErrors on the
                            // request.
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
