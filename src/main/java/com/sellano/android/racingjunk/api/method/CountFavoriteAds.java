/*
 * Requests the number of favorite ads from RJApi.count_favorite_ads and parses the ad_count field
 * of the result object into an Integer. No parameters are sent. The builder and parser are created
 * anew on each makeServerRequest call.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CountFavoriteAds extends RjApiMethod<Integer> {

    public CountFavoriteAds() {
    }

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        reqBuilder.setMethod("RJApi.count_favorite_ads").
            setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser =
                new ServerRequest.ResponseParser<Integer>() {
            @Override
            public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                // 0 comes back both for a real count of zero and when result is absent. It also
                // comes back when ad_count cannot be read as an int, because getInt throws and the
                // catch keeps this default.
                int favoriteAdCount = 0;
                try {
                    JSONObject json = checkErrors(serverRequest);

                    if (!json.isNull("result")) {
                        JSONObject resultObj = json.getJSONObject("result");
                        favoriteAdCount = resultObj.getInt("ad_count");
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return favoriteAdCount;
            }
        };
        return responseParser;
    }

}
