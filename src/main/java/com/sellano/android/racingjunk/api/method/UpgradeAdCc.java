/*
 * Buys a list of upgrades for an ad through "RJApi.upgrade_ad_cc", paid either by a saved payment
 * profile id or by card details in a PaymentProfile. makeServerRequest adds the ad id and the
 * payment fields, turns each Upgrade into an id/quantity entry in "product_ids", and adds the
 * scheduling fields that the chosen upgrades need. The parser returns the first element of the
 * "result" array as the success flag, and false by default.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.data.Upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeAdCc extends RjApiMethod<Boolean> {

	private Ad ad;
	private List<Upgrade> upgrades;
	private long paymentProfileId;
	private PaymentProfile paymentProfile;

    /**
     * Error code for this call, kept as a public constant.
     */
    public static final int ERROR_PROCESSING_PAYMENT = 1091;

    /**
     * 
     * @param ad
     * @param upgrades
     * @param paymentProfileId
     */
    public UpgradeAdCc(Ad ad, List<Upgrade> upgrades, long paymentProfileId) {
    	this.ad = ad;
    	this.upgrades = upgrades;
    	this.paymentProfileId = paymentProfileId;
    }

    public UpgradeAdCc(Ad ad, List<Upgrade> upgrades, PaymentProfile paymentProfile) {
    	this.ad = ad;
    	this.upgrades = upgrades;
    	this.paymentProfile = paymentProfile;
    }
    
	@Override
	public ServerRequest<Boolean> makeServerRequest() {
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.upgrade_ad_cc")
		.addParam("ad_id", ad.getId());
		
		// A positive saved profile id is used when present. With the PaymentProfile constructor
		// the id stays 0, so the card fields are sent instead.
		if (paymentProfileId > 0) {
			builder.addParam("payment_profile_id", paymentProfileId);
		}
		else {
			builder.addParam("credit_card_number", paymentProfile.getCreditCardNumber())
			.addParam("card_code", paymentProfile.getCardCode())
			.addParam("expiration_date", paymentProfile.getExpirationDate())
			.addParam("first_name", paymentProfile.getFirstName())
			.addParam("last_name", paymentProfile.getLastName())
			.addParam("address", paymentProfile.getAddress1())
			.addParam("city", paymentProfile.getCity())
			.addParam("state", paymentProfile.getState())
			.addParam("zip_code", paymentProfile.getZip())
			.addParam("country", paymentProfile.getCountry())
			.addParam("phone", paymentProfile.getPhoneNumber());
		}
		
		// Each upgrade becomes a map: upgrades with id 7 and quantity 0, and with id 9 and
		// quantity 2, produce [{id:7}, {id:9, quantity:2}]. The map is added to the list before
		// quantity is put, which still works because the list holds the same map object.
		List<Map<String, Long>> productIds = new ArrayList<Map<String, Long>>();
		
		for (Upgrade upgrade : upgrades) {
			Map<String, Long> product = new HashMap<String, Long>();
			product.put("id", upgrade.getId());
			productIds.add(product);
			if (upgrade.getQuantity() > 0) {
				product.put("quantity", (long) upgrade.getQuantity());
			}
			// An upgrade with SKU "CLAD-RE-D" also sends the ad's hour of day, and one with
			// "CLAD-RE-W" sends its day of week. SKUs are compared exactly, case included, and any
			// other SKU adds no scheduling field.
			if ("CLAD-RE-D".equals(upgrade.getSku()))
				builder.addParam("hour_of_day", ad.getHourOfDay());
			if ("CLAD-RE-W".equals(upgrade.getSku()))
				builder.addParam("day_of_week", ad.getDayOfWeek());
		}
		
		builder.addParam("product_ids", productIds);
		builder.setResponseParser(getResponseParser());
		return builder.build();
	}

    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
    	ServerRequest.ResponseParser<Boolean> parser = new ServerRequest.ResponseParser<Boolean>() {

			public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
				Boolean success = false;
				JSONArray result;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					// The result is true only when the result array exists and its first element
					// reads as true. A missing, malformed or empty result leaves false.
					if (!jsonObject.isNull("result")) {
						result = jsonObject.getJSONArray("result");
						success = result.getBoolean(0);
					}    				
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return success;
			}
    	};
    	
    	return parser;
    }
}
