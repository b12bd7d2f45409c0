/*
 * Retrieves saved search queries through the RJApi.list_saved_searches call and rebuilds them as
 * SearchQuery objects. makeServerRequest sends only offset and limit and attaches the parser from
 * getResponseParser. That parser passes the "result" array of the completed request to
 * parseSearchQueries, which builds each entry with the inherited parseSearchQuery. Any
 * JSONException is recorded on the response, and the parser then returns an empty list.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.SearchQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSavedSearches extends RjApiMethod<List<SearchQuery>> {

	private int offset;
	private int limit;
	
	public ListSavedSearches(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}
	
	@Override
	public ServerRequest<List<SearchQuery>> makeServerRequest() {
		ServerRequestBuilder<List<SearchQuery>> builder = new ServerRequestBuilder<List<SearchQuery>>();
		builder.setMethod("RJApi.list_saved_searches")
			   .addParam("offset", offset)
			   .addParam("limit", limit)
			   .setResponseParser(getResponseParser());
		return builder.build();
	}

	private ResponseParser<List<SearchQuery>> getResponseParser() {
		ResponseParser<List<SearchQuery>> parser = new ResponseParser<List<SearchQuery>>() {
			@Override
			public List<SearchQuery> parse(ServerRequest<List<SearchQuery>> serverRequest, String rawResponse) {
				List<SearchQuery> searchQueries = new ArrayList<SearchQuery>();
				
				JSONObject jsonObject = checkErrors(serverRequest);
				try {
					if (!jsonObject.isNull("result")) {
						JSONArray searchQueriesJson = jsonObject.getJSONArray("result");
						searchQueries = parseSearchQueries(searchQueriesJson);						
					}
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return searchQueries;
			}
		};
		return parser;
	}
	
	/**
	 * Null slots are skipped, so the result can be shorter than the input: [{...}, null, {...}]
	 * yields two queries. An element that is not an object makes getJSONObject throw a
	 * JSONException, which aborts the whole list.
	 */
	public List<SearchQuery> parseSearchQueries(JSONArray searchQueriesJson) throws JSONException {
		List<SearchQuery> searchQueries = new ArrayList<SearchQuery>();
		
		for (int i = 0; i < searchQueriesJson.length(); i++) {
			if (!searchQueriesJson.isNull(i)) {
				JSONObject searchQueryJson = searchQueriesJson.getJSONObject(i);
				SearchQuery searchQuery = parseSearchQuery(searchQueryJson);
				searchQueries.add(searchQuery);
			}
		}
		
		return searchQueries;
	}
}
