/*
 * Requests upgrade products through the RJApi.list_upgrade_ad_products call and converts the reply
 * with the inherited parseProductUpgrades. The ad id is the only input, and it is optional. The
 * parser from getResponseParser reads the "result" array of the completed request.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Upgrade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListUpgradeAdProducts extends RjApiMethod<List<Upgrade>> {

	private long adId;

	public ListUpgradeAdProducts(long adId) {
		this.adId = adId;
	}
	
	@Override
	public ServerRequest<List<Upgrade>> makeServerRequest() {
		ServerRequestBuilder<List<Upgrade>> builder = new ServerRequestBuilder<List<Upgrade>>();
		builder.setMethod("RJApi.list_upgrade_ad_products")
			   .setResponseParser(getResponseParser());
		// ad_id is sent only when it is positive. new ListUpgradeAdProducts(0), or a negative id,
		// produces a request with no ad_id parameter at all.
		if (adId > 0l) builder.addParam("ad_id", adId);
		return builder.build();
	}

	private ResponseParser<List<Upgrade>> getResponseParser() {
		ResponseParser<List<Upgrade>> parser = new ResponseParser<List<Upgrade>>() {
			@Override
			public List<Upgrade> parse(ServerRequest<List<Upgrade>> serverRequest, String rawResponse) {
				List<Upgrade> upgradeProducts = new ArrayList<Upgrade>();
				JSONObject jsonObject = checkErrors(serverRequest);
				try {
					if(!jsonObject.isNull("result")) {
						JSONArray upgradeJson = jsonObject.getJSONArray("result");
						upgradeProducts = parseProductUpgrades(upgradeJson);
					}
				} catch (JSONException je) {
					// The empty list created above is what gets returned when the reply cannot be
					// parsed.
					addParseException(serverRequest.getResponse(), je);
				}					
				return upgradeProducts;
			}
		};
		return parser;
	}

}
