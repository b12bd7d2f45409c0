/*
 * Builds the server call that changes a saved search's name, frequency and gcm device id, and
 * parses the reply into a SearchQuery. makeServerRequest sends all four constructor values on
 * every call, without checking them, and installs the parser. The parser hands the result object
 * to parseSearchQuery.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.SearchQuery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit a saved search
 * @param long savedSearchId
 * @param String name
 * @param String frequency 
 * @param int gcmDeviceId
 * Return A SearchQuery 
 *
 */

public class EditSavedSearch extends RjApiMethod<SearchQuery>{
	
	private long savedSearchId;
	private String name;
	private String frequency;
	private int gcmDeviceId;
	public static final String PARAM_SAVED_SEARCH_ID = "saved_search_id";
	public static final String PARAM_FREQUENCY = "frequency";

	public EditSavedSearch(long savedSearchId, String name,
			String frequency, int gcmDeviceId) {
		
		this.savedSearchId = savedSearchId;
		this.name = name;
		this.frequency = frequency;
		this.gcmDeviceId = gcmDeviceId;
	}

	@Override
	public ServerRequest<SearchQuery> makeServerRequest(){
		ServerRequestBuilder<SearchQuery> builder = new ServerRequestBuilder<SearchQuery>();
		// The name and frequency are handed to the builder as they are, so null values are passed
		// along unchanged.
		builder.setMethod("RJApi.edit_saved_search")
			.addParam(PARAM_SAVED_SEARCH_ID, savedSearchId)
			.addParam("name", name)
			.addParam(PARAM_FREQUENCY, frequency)
			.addParam("gcm_device_id", gcmDeviceId)
			.setResponseParser(getResponseParser());
		return builder.build();
	}
	
	private ResponseParser<SearchQuery> getResponseParser(){
		ResponseParser<SearchQuery> parser = new ResponseParser<SearchQuery>(){

			@Override
			public SearchQuery parse(ServerRequest<SearchQuery> serverRequest,
					String rawResponse) {
				// A blank SearchQuery is returned when result is null, or when reading the reply
				// throws JSONException after addParseException records the error.
				SearchQuery sq = new SearchQuery();
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
						if (!jsonObject.isNull("result")) {
							JSONObject jsonResult = jsonObject.getJSONObject("result");
							sq = parseSearchQuery(jsonResult);
						}
				}catch (JSONException je){
					addParseException(serverRequest.getResponse(), je);
				}
				return sq;
			}
		};
		return parser;
	}
}
