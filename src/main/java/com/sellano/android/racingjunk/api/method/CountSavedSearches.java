/*
 * Requests the number of saved searches from RJApi.count_saved_searches, with no parameters, and
 * parses saved_search_count from the result object into an Integer.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CountSavedSearches extends RjApiMethod<Integer> {

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        reqBuilder.setMethod("RJApi.count_saved_searches").setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser = new ServerRequest.ResponseParser<Integer>() {
            @Override
            public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                // Default returned when result is absent or JSON null. It is also returned when
                // saved_search_count is missing or not an int, in which case the JSONException is
                // caught and handed to addParseException.
                int savedSearchCount = 0;
                try {
                    // rawResponse is unused; the parser works from the object that checkErrors
                    // returns for the request.
                    JSONObject json = checkErrors(serverRequest);

                    if (!json.isNull("result")) {
                        JSONObject resultObj = json.getJSONObject("result");
                        savedSearchCount = resultObj.getInt("saved_search_count");
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return savedSearchCount;
            }
        };
        return responseParser;
    }

}
