/*
 * Fetches one page of the ads marked as favorites from the RJApi.list_favorite_ads server method,
 * using only offset and limit as parameters. The attached parser runs the inherited checkErrors on
 * the completed request and converts the "result" array with the inherited parseAds. It then flags
 * every returned Ad as a favorite. A JSONException is reported through addParseException, and an
 * empty list is returned.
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

public class ListFavoriteAds extends RjApiMethod<List<Ad>> {

    private int offset;
    private int limit;

    public ListFavoriteAds(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ServerRequest<List<Ad>> makeServerRequest() {
        ServerRequestBuilder<List<Ad>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_favorite_ads")
                .addParam("offset", offset)
                .addParam("limit", limit)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Ad>> getResponseParser() {
        ServerRequest.ResponseParser<List<Ad>> parser = new ServerRequest.ResponseParser<List<Ad>>() {
            @Override
            public List<Ad> parse(ServerRequest<List<Ad>> serverRequest, String rawResponse) {
                // The list starts empty, so no ads come back when "result" is missing or null or
                // when parsing fails.
                List<Ad> ads = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray adsJson = jsonObject.getJSONArray("result");
                        ads = parseAds(adsJson);
                        // Every ad in this list came from the favorites call, so each one is
                        // flagged here instead of relying on a value in the response. The loop
                        // runs only after parseAds succeeds.
                        for(Ad ad : ads){
                            ad.setFavorite(true);
                        }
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
