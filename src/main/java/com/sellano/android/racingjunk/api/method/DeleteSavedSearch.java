/*
 * Builds the server call that deletes one saved search by its id and turns the reply into a
 * Boolean. makeServerRequest names the remote method, attaches the id and installs the parser from
 * getResponseParser. The parser later reads the first element of the reply's result array.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delete a saved search
 * @param long saved_search_id  
 * Return boolean true if completed successfully
 *
 */

public class DeleteSavedSearch extends RjApiMethod<Boolean>{

	private long saved_search_id;
	public static final String PARAM_SAVED_SEARCH_ID = "saved_search_id";
	
	public DeleteSavedSearch(long saved_search_id){
		this.saved_search_id = saved_search_id;
	}
	
	@Override
	public ServerRequest<Boolean> makeServerRequest(){
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.delete_saved_search").addParam(PARAM_SAVED_SEARCH_ID, saved_search_id)
			.setResponseParser(getResponseParser());
		return builder.build();
	}
	
	private ResponseParser<Boolean> getResponseParser(){
		ResponseParser<Boolean> parser = new ResponseParser<Boolean>(){

			@Override
			public Boolean parse(ServerRequest<Boolean> serverRequest,
					String rawResponse) {
				// Stays false when result is null or the reply cannot be read, so a caller cannot
				// tell a refused delete from an unreadable reply.
				Boolean success = false;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					if (!jsonObject.isNull("result")) {
						JSONArray jsonResult = jsonObject.getJSONArray("result");
						// A result of [true] gives true; an empty array throws JSONException and
						// lands in the catch, leaving false.
						success = jsonResult.getBoolean(0);
					}
					}catch (JSONException je){
						addParseException(serverRequest.getResponse(), je);
					}
					return success;
				}
			};
		return parser;
	}
	
}
