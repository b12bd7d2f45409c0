/*
 * Requests one page of ads in a category from the RJApi.list_ads server method. The category,
 * offset and limit are sent as parameters. The attached parser runs the inherited checkErrors on
 * the completed request and converts the "result" array with the inherited parseAds, so the fields
 * read for each ad are decided by that shared method. A JSONException is passed to
 * addParseException, and the caller then receives an empty list.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAds extends RjApiMethod<List<Ad>> {

    private int categoryId;
    /**
     * Offset and limit are sent to the server exactly as given. Neither value is range-checked
     * here.
     */
    private int offset;
    private int limit;

    public ListAds(int categoryId, int offset, int limit) {
        this.categoryId = categoryId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ServerRequest<List<Ad>> makeServerRequest() {
        ServerRequestBuilder<List<Ad>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_ads")
                .addParam("category_id", categoryId)
                .addParam("offset", offset)
                .addParam("limit", limit)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Ad>> getResponseParser() {
        ServerRequest.ResponseParser<List<Ad>> parser = new ServerRequest.ResponseParser<List<Ad>>() {
            @Override
            public List<Ad> parse(ServerRequest<List<Ad>> serverRequest, String rawResponse) {
                // The list starts empty, so a missing or null "result", or a parse failure,
                // produces an empty list rather than null.
                List<Ad> ads = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray adsJson = jsonObject.getJSONArray("result");
                        // If parseAds throws, this assignment never happens and the empty list
                        // from above is returned.
                        ads = parseAds(adsJson);
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return ads;
            }
        };
        return parser;
    }
}
