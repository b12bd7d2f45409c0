/*
 * Deletes an ad through RJApi.delete_ad, sending its id as ad_id, and parses the first element of
 * the result array into a Boolean.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAd extends RjApiMethod<Boolean> {

    /**
     * Parameter name for the ad id in this request. It is public, and DeleteFavoriteAd declares a
     * constant of the same name with the same value.
     */
    public static final String PARAM_AD_ID = "ad_id";

    private long adId;

    public DeleteAd(long adId) {
        this.adId = adId;
    }

    @Override
    public ServerRequest<Boolean> makeServerRequest() {
        ServerRequestBuilder<Boolean> reqBuilder = new ServerRequestBuilder<Boolean>();

        reqBuilder.setMethod("RJApi.delete_ad").
            addParam(PARAM_AD_ID, adId).
            setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
        ServerRequest.ResponseParser<Boolean> responseParser =
                new ServerRequest.ResponseParser<Boolean>() {
            @Override
            public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
                // False is returned when result is absent or JSON null. It is also returned when
                // the array is empty or its first element is not a boolean, since getBoolean
                // throws, and on any other JSONException.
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
