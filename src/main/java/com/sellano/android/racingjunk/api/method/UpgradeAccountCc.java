/*
 * Asks for an account upgrade to a product through "RJApi.upgrade_account_cc". Payment comes
 * either from a saved payment profile id or from full card and billing details in a
 * PaymentProfile. The constructor used decides which of the two is set, makeServerRequest chooses
 * its branch from that, and the reply is reduced to a success flag from the first element of the
 * "result" array.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.PaymentProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeAccountCc extends RjApiMethod<Boolean> {
	
	/**
	 * Each instance sets only one of paymentProfile and paymentProfileId; the other keeps its
	 * default of null or 0.
	 */
	private long productId;
	private PaymentProfile paymentProfile;
	private long paymentProfileId;
	
    /**
     * @param product_id
     */
    public UpgradeAccountCc(long product_id, PaymentProfile paymentProfile) {
    	productId = product_id;
    	this.paymentProfile = paymentProfile;
    }
    
    public UpgradeAccountCc(long product_id, long paymentProfileId) {
    	productId = product_id;
    	this.paymentProfileId = paymentProfileId;
    }
    

	@Override
	public ServerRequest<Boolean> makeServerRequest() {
		ServerRequestBuilder<Boolean> builder = new ServerRequestBuilder<Boolean>();
		builder.setMethod("RJApi.upgrade_account_cc")
		.addParam("product_id", productId);
		
		// A positive id selects the saved profile: new UpgradeAccountCc(5, 12L) sends product_id 5
		// and payment_profile_id 12. An id of 0 or below falls through to the card branch, which
		// reads paymentProfile, so the id constructor needs a positive id.
		if (paymentProfileId > 0) {
			builder.addParam("payment_profile_id", paymentProfileId);
		}
		else {	
			// Only the first address line is sent, under the name "address".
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
		
		builder.setResponseParser(getResponseParser());
		return builder.build();
	}
	
    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
    	ServerRequest.ResponseParser<Boolean> parser = new ServerRequest.ResponseParser<Boolean>() {

			public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
				Boolean success = false;
				try {
					JSONObject jsonObject = checkErrors(serverRequest);
					if (!jsonObject.isNull("result")) {
						JSONArray result = jsonObject.getJSONArray("result");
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
