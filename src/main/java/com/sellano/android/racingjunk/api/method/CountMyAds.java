/*
 * Counts ads through RJApi.count_my_ads and parses ad_count from the result object into an
 * Integer. An optional type filter, set through setType, is added to the request only when it is
 * non-null.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CountMyAds extends RjApiMethod<Integer> {

    /**
     * Null by default, which leaves the type parameter out of the request.
     */
    private String type;

    public CountMyAds() {
    }

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        reqBuilder.setMethod("RJApi.count_my_ads").
            setResponseParser(getResponseParser());

        // Checked at build time, so setType must be called before makeServerRequest for the filter
        // to reach that request.
        if (type != null) {
            reqBuilder.addParam("type", type);
        }

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser =
                new ServerRequest.ResponseParser<Integer>() {
            @Override
            public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                // Stays 0 when result is absent or ad_count cannot be read.
                int myAdCount = 0;
                try {
                    JSONObject json = checkErrors(serverRequest);

                    if (!json.isNull("result")) {
                        JSONObject resultObj = json.getJSONObject("result");
                        myAdCount = resultObj.getInt("ad_count");
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return myAdCount;
            }
        };
        return responseParser;
    }

    public void setType(String type) {
        this.type = type;
    }

}
