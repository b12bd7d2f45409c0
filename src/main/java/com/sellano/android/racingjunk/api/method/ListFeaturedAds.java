/*
 * Fetches one page of featured ads from the RJApi.list_featured_ads server method. The constructor
 * sets the offset and limit, and setCategoryId can optionally add a category filter before the
 * request is built. The attached parser runs the inherited checkErrors on the completed request
 * and converts the "result" array with the inherited parseAds. When a JSONException occurs it is
 * reported through addParseException, and an empty list is returned.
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

public class ListFeaturedAds extends RjApiMethod<List<Ad>> {

    private int offset;
    private int limit;
    /**
     * The value -1 means no category filter. With this default, no category_id parameter is sent
     * at all.
     */
    private int categoryId = -1;

    public ListFeaturedAds(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ServerRequest<List<Ad>> makeServerRequest() {
        ServerRequestBuilder<List<Ad>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_featured_ads")
                .addParam("offset", offset)
                .addParam("limit", limit)
                .setResponseParser(getResponseParser());
        // Any value of 0 or above is sent. A value of 0 therefore produces category_id=0, while -1
        // or any lower value omits the parameter.
        if(categoryId > -1){
            builder.addParam("category_id", categoryId);
        }
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Ad>> getResponseParser() {
        ServerRequest.ResponseParser<List<Ad>> parser = new ServerRequest.ResponseParser<List<Ad>>() {
            @Override
            public List<Ad> parse(ServerRequest<List<Ad>> serverRequest, String rawResponse) {
                // The list starts empty, so a null or missing "result", or a parse failure,
                // returns an empty list.
                List<Ad> ads = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray adsJson = jsonObject.getJSONArray("result");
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

    /**
     * This setting takes effect only if it is called before makeServerRequest, because the value
     * is read only when the request is built.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
