/*
 * Saves a SearchQuery on the server through RJApi.create_saved_search and returns the saved search
 * as the server sends it back, parsed into a SearchQuery. The request copies the query's title,
 * keyword, filter and sort settings into named parameters. It also adds the GCM device id and a
 * frequency chosen from the query's enabled flag. The reply's result object is turned into the
 * returned query by parseSearchQuery.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.SearchQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSavedSearch extends RjApiMethod<SearchQuery> {

    /**
     * Read only when makeServerRequest runs, and must be non-null by then.
     */
    private SearchQuery searchQuery;
    private int gcmDeviceId;

    /**
     * The GCM device id is sent with the search, so its alerts can reach this device.
     */
    public CreateSavedSearch(SearchQuery searchQuery, int gcmDeviceId) {
        this.searchQuery = searchQuery;
        this.gcmDeviceId = gcmDeviceId;
    }

    @Override
    public ServerRequest<SearchQuery> makeServerRequest() {
        ServerRequestBuilder<SearchQuery> reqBuilder = new ServerRequestBuilder<SearchQuery>();

        // Several parameter names differ from their getters: keywords takes getQueryString,
        // search_body takes isSearchAllFields, for_trade takes getFilterPaymentType and distance
        // takes getFilterRadius. Frequency is "push" when isEnabled() is true and "weekly"
        // otherwise, so a disabled query is still sent, with a weekly frequency.
        reqBuilder.setMethod("RJApi.create_saved_search").
                addParam("name", searchQuery.getTitle()).
                addParam("keywords", searchQuery.getQueryString()).
                addParam("exclude_keywords", searchQuery.getExclusionTerms()).
                addParam("search_body", searchQuery.isSearchAllFields()).
                addParam("photo_only", searchQuery.isFilterPhotoAdsOnly()).
                addParam("gallery_only", searchQuery.isFilterGalleryAdsOnly()).
                addParam("category_id", searchQuery.getFilterCategoryId()).
                addParam("condition", searchQuery.getFilterCondition()).
                addParam("for_trade", searchQuery.getFilterPaymentType()).
                addParam("min_price", searchQuery.getFilterMinPrice()).
                addParam("max_price", searchQuery.getFilterMaxPrice()).
                addParam("zip_code", searchQuery.getFilterZipCode()).
                addParam("distance", searchQuery.getFilterRadius()).
                addParam("states", searchQuery.getFilterStates()).
                addParam("country", searchQuery.getFilterCountry()).
                addParam("sort_by", searchQuery.getSortCriteria()).
                addParam("ordering", searchQuery.getSortOrdering()).
                addParam("frequency", searchQuery.isEnabled() ? "push" : "weekly").
                addParam("gcm_device_id", gcmDeviceId).
                setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<SearchQuery> getResponseParser() {
        ServerRequest.ResponseParser<SearchQuery> responseParser =
                new ServerRequest.ResponseParser<SearchQuery>() {
            @Override
            public SearchQuery parse(ServerRequest<SearchQuery> serverRequest, String rawResponse) {
                // Starts as an empty SearchQuery. The caller gets that object instead of null when
                // result is absent or parsing throws a JSONException.
                SearchQuery searchQuery = new SearchQuery();
                try {
                    JSONObject json = checkErrors(serverRequest);

                    if (!json.isNull("result")) {
                        JSONObject resultObj = json.getJSONObject("result");
                        searchQuery = parseSearchQuery(resultObj);
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return searchQuery;
            }
        };
        return responseParser;
    }

}
