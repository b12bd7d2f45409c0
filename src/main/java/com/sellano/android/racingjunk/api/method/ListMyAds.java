/*
 * Requests ads through the RJApi.list_my_ads call, filtered by the type array and bounded by
 * offset and limit. makeServerRequest builds the request and attaches the parser from
 * getResponseParser. That parser turns the "result" array of the completed request into Ad objects
 * with the inherited parseAds.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMyAds extends RjApiMethod<List<Ad>> {

	/**
	 * The array reference itself is kept and handed to addParam later. Changes made to its
	 * elements before makeServerRequest runs therefore show up in the request.
	 */
	private String[] type;
	private int offset;
	private int limit;
	
	public ListMyAds(String[] type, int offset, int limit){
		this.type = type;
		this.offset = offset;
		this.limit = limit;
	}
	
	@Override
	public ServerRequest<List<Ad>> makeServerRequest() {
		ServerRequestBuilder<List<Ad>> builder = new ServerRequestBuilder<List<Ad>>();
		builder.setMethod("RJApi.list_my_ads")
			   .addParam("type", type)
			   .addParam("offset", offset)
			   .addParam("limit", limit)
			   .setResponseParser(getResponseParser());
				
		return builder.build();
	}

	private ResponseParser<List<Ad>> getResponseParser() {
		ResponseParser<List<Ad>> parser = new ResponseParser<List<Ad>>() {
			@Override
			public List<Ad> parse(
					ServerRequest<List<Ad>> serverRequest, String rawResponse) {
				List<Ad> ads = new ArrayList<Ad>();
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

}
