/*
 * Sends the card and billing fields of a PaymentProfile to RJApi.create_payment_profile and parses
 * the payment_profile_id of the result object into an Integer. The profile is read only when
 * makeServerRequest runs. Changes made to it after construction but before that call are therefore
 * the values sent.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.PaymentProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePaymentProfile extends RjApiMethod<Integer> {

    /**
     * Must be non-null by the time makeServerRequest is called, since every request parameter is
     * read from it.
     */
    private PaymentProfile paymentProfile;

    public CreatePaymentProfile(PaymentProfile paymentProfile) {
        this.paymentProfile = paymentProfile;
    }

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        // Each getter maps to one server parameter name. Only getAddress1 is sent, as address.
        // zip_code takes getZip and phone takes getPhoneNumber.
        reqBuilder.setMethod("RJApi.create_payment_profile").
            addParam("credit_card_number", paymentProfile.getCreditCardNumber()).
            addParam("card_code", paymentProfile.getCardCode()).
            addParam("expiration_date", paymentProfile.getExpirationDate()).
            addParam("first_name", paymentProfile.getFirstName()).
            addParam("last_name", paymentProfile.getLastName()).
            addParam("address", paymentProfile.getAddress1()).
            addParam("city", paymentProfile.getCity()).
            addParam("state", paymentProfile.getState()).
            addParam("zip_code", paymentProfile.getZip()).
            addParam("country", paymentProfile.getCountry()).
            addParam("phone", paymentProfile.getPhoneNumber()).
            setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser =
                new ServerRequest.ResponseParser<Integer>() {
            @Override
            public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                // Stays 0 when result is absent or payment_profile_id cannot be read. In the
                // second case the JSONException goes to addParseException first, so the caller
                // gets 0 rather than an exception.
                int paymentProfileId = 0;

                try {
                    JSONObject json = checkErrors(serverRequest);

                    if (!json.isNull("result")) {
                        JSONObject resultObj = json.getJSONObject("result");
                        paymentProfileId = resultObj.getInt("payment_profile_id");
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return paymentProfileId;
            }
        };
        return responseParser;
    }

}
