/*
 * Builds the argument-free server call that lists payment profiles and turns the result array into
 * PaymentProfile objects. The parser hands the array to parsePaymentProfiles, which skips null
 * entries and fills only the fields present in each entry.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequest.ResponseParser;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.PaymentProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPaymentProfiles extends RjApiMethod<List<PaymentProfile>> {
	

	public GetPaymentProfiles() {

		}

	@Override
	public ServerRequest<List<PaymentProfile>> makeServerRequest() {
			
		ServerRequestBuilder<List<PaymentProfile>> builder = new ServerRequestBuilder<List<PaymentProfile>> ();
		builder.setMethod("RJApi.get_payment_profiles")
		.setResponseParser(getResponseParser());
		
		return builder.build();
	}
	
	private ResponseParser<List<PaymentProfile>> getResponseParser() {
		ResponseParser<List<PaymentProfile>> parser = new ResponseParser<List<PaymentProfile>>() {
			@Override
			public List<PaymentProfile> parse(ServerRequest<List<PaymentProfile>> serverRequest,
					String rawResponse) {
				// An empty list is returned when result is null or reading fails. A failure
				// partway through drops every profile read so far, because the list is only
				// assigned after parsePaymentProfiles returns.
				List<PaymentProfile> paymentProfiles = new ArrayList<PaymentProfile>();
				JSONObject jsonObject = checkErrors(serverRequest);
				try {
					if (!jsonObject.isNull("result")) {
						JSONArray paymentProfilesJson = jsonObject.getJSONArray("result");
						paymentProfiles = parsePaymentProfiles(paymentProfilesJson);
					}
				} catch (JSONException je) {
					addParseException(serverRequest.getResponse(), je);
				}
				return paymentProfiles;
			}
		};
		
		return parser;
	}
	
	public List<PaymentProfile> parsePaymentProfiles(JSONArray paymentProfilesJson) throws JSONException {
		List<PaymentProfile> paymentProfiles = new ArrayList<PaymentProfile>();
		for (int i = 0; i < paymentProfilesJson.length(); i++) {
			// Null slots are skipped, so an array of a null and one object yields a one-element
			// list.
			if (!paymentProfilesJson.isNull(i)) {
				JSONObject paymentProfileObj = paymentProfilesJson.getJSONObject(i);
				PaymentProfile paymentProfile = new PaymentProfile();
				// The last_four value is stored through setCreditCardNumber. An entry lacking it
				// or payment_profile_id still produces a profile, with those fields unset.
				if(!paymentProfileObj.isNull("last_four")){
					paymentProfile.setCreditCardNumber(paymentProfileObj.getString("last_four"));
				}
				if(!paymentProfileObj.isNull("payment_profile_id")){
					paymentProfile.setId(paymentProfileObj.getLong("payment_profile_id"));
				}
				paymentProfiles.add(paymentProfile);				
			}
				
			}
		return paymentProfiles;
	}
}
