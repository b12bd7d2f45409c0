/*
 * Searches ads through the RJApi.search_ads call and converts the "result" array into Ad objects
 * with the inherited parseAds. makeServerRequest sets offset, limit and the parser, then
 * addSearchParams appends every SearchQuery filter. validateSearchParams is a separate static
 * check that makeServerRequest does not call, so an invalid query is sent as built unless the
 * caller validates first.
 */
package com.sellano.android.racingjunk.api.method;

import android.text.TextUtils;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.SearchQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAds extends RjApiMethod<List<Ad>> {

	private SearchQuery searchQuery;
	private int offset;
	private int limit;
	
	public SearchAds(SearchQuery searchQuery, int offset, int limit) {
		this.searchQuery = searchQuery;
		this.offset = offset;
		this.limit = limit;
	}
	
	@Override
	public ServerRequest<List<Ad>> makeServerRequest() {
		ServerRequestBuilder<List<Ad>> builder = new ServerRequestBuilder<List<Ad>>();
		builder.setMethod("RJApi.search_ads")
			   .addParam("offset", offset)
			   .addParam("limit", limit)
			   .setResponseParser(getResponseParser());
		addSearchParams(builder);
		return builder.build();
	}

	/**
	 * Maps each SearchQuery getter to its server key. Some keys differ from the getter names:
	 * getFilterRadius becomes distance, and getFilterPaymentType becomes for_trade.
	 */
	private void addSearchParams(ServerRequestBuilder<List<Ad>> builder) {
		//all the possible search options, always added
		builder.addParam("keywords", searchQuery.getQueryString())
			   .addParam("exclude_keywords", searchQuery.getExclusionTerms())
			   .addParam("search_body", searchQuery.isSearchAllFields())
			   .addParam("photo_only", searchQuery.isFilterPhotoAdsOnly())
			   .addParam("gallery_only", searchQuery.isFilterGalleryAdsOnly())
			   .addParam("category_id", searchQuery.getFilterCategoryId())
			   .addParam("condition", searchQuery.getFilterCondition())
			   .addParam("for_trade", searchQuery.getFilterPaymentType())
			   .addParam("min_price", searchQuery.getFilterMinPrice())
			   .addParam("max_price", searchQuery.getFilterMaxPrice())
			   .addParam("distance", searchQuery.getFilterRadius())
			   .addParam("zip_code", searchQuery.getFilterZipCode())
			   .addParam("latitude", searchQuery.getLatitude())
			   .addParam("longitude", searchQuery.getLongitude())
			   .addParam("states", searchQuery.getFilterStates())
			   .addParam("country", searchQuery.getFilterCountry())
			   .addParam("sort_by", searchQuery.getSortCriteria())
			   .addParam("ordering", searchQuery.getSortOrdering());
	}

	//----validations in place before making search request----
	//if no search criteria is provided return an error message
	//if radius/distance is provided, but no zip code or latitude/longitude is provided return an error message
	//returns null when the query is valid
	public static String validateSearchParams(SearchQuery q) {
		// This rule fires only when every listed criterion is unset: empty keywords, a category
		// below 1, radius, min and max price all zero or less, a null states array and an empty
		// country. An empty states array counts as set. Exclusion terms, condition and the photo
		// or gallery flags do not count, so a query with only photo_only set is rejected.
		if (TextUtils.isEmpty(q.getQueryString()) &&
			  q.getFilterCategoryId() < 1 &&
			  q.getFilterRadius() <= 0 &&
			  q.getFilterMinPrice() <= 0 &&
			  q.getFilterMaxPrice() <= 0 &&
			  q.getFilterStates() == null &&
			  TextUtils.isEmpty(q.getFilterCountry())) {
			return "Must set at least either: Keywords, Category, Radius, Min Price, Max Price, States or Country";
		}
		// Latitude and longitude count as missing when both are zero or less. Example: radius 25,
		// empty zip, latitude 0 and longitude 0 pass the first rule because the radius is
		// positive, then return this message.
		if (q.getFilterRadius() > 0 && TextUtils.isEmpty(q.getFilterZipCode()) && q.getLatitude() <= 0 && q.getLongitude() <= 0) {
			return "Must set either zip code or latitude/longitude along with search radius/distance";
		}
		return null;
	}
	
	private ResponseParser<List<Ad>> getResponseParser() {
		ResponseParser<List<Ad>> parser = new ResponseParser<List<Ad>>() {
			@Override
			public List<Ad> parse(ServerRequest<List<Ad>> serverRequest, String rawResponse) {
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
