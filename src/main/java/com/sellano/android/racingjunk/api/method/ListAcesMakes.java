/*
 * Builds the server call that lists makes for a category id and year, and parses the result array
 * into Make objects. makeServerRequest sends both ints unchanged. The parser passes the array to
 * parseMakes, which is protected and so open to subclasses.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Make;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   Return the makes for which we use ACES data.
 *    param  int categoryId
 *    param  int year
 * @return The makes
 */
public class ListAcesMakes extends RjApiMethod<List<Make>> {
	
	private int categoryId;
	private int year;

	public ListAcesMakes(int categoryId, int year) {
		this.categoryId = categoryId;
		this.year = year;
	}

	@Override
	public ServerRequest<List<Make>> makeServerRequest() {

		ServerRequestBuilder<List<Make>> builder = new ServerRequestBuilder<List<Make>>();
		builder.setMethod("RJApi.list_aces_makes")
		.addParam("category_id", categoryId)
		.addParam("year",year)
		.setResponseParser(getResponseParser());

		return builder.build();
	}

	private ResponseParser<List<Make>> getResponseParser() {
		ResponseParser<List<Make>> parser = new ResponseParser<List<Make>>() {
			
			@Override
			public List<Make> parse(ServerRequest<List<Make>> serverRequest, String rawResponse) {
				
				// An empty list is returned when result is null or any entry cannot be read; a bad
				// entry discards all makes already parsed.
				List<Make> makes = new ArrayList<Make>();
				JSONObject jsonObject = checkErrors(serverRequest);
				
				try {
					if (!jsonObject.isNull("result")) {
						
						JSONArray makesJson = jsonObject.getJSONArray("result");
						makes = parseMakes(makesJson);
					}
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return makes;
			}
		};
		
		return parser;
	}
	

	protected List<Make> parseMakes(JSONArray makesJson) throws JSONException {
		List<Make> makes = new ArrayList<Make>();
		
		for (int i = 0; i < makesJson.length(); i++) {
			// Null entries are skipped. An entry with a null make_id or make_name still becomes a
			// Make with that field unset, so an array holding one object with only make_name X
			// gives one Make with only a name.
			if (!makesJson.isNull(i)) {
				JSONObject jo = makesJson.getJSONObject(i);
				Make make = new Make();
				
				if (!jo.isNull("make_id"))   make.setMakeId(jo.getInt("make_id"));
				if (!jo.isNull("make_name")) 	   make.setMakeName(jo.getString("make_name"));
				makes.add(make);
			}
		}
		
		return makes;
	}
}
