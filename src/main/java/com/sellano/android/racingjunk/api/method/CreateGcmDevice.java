/*
 * Sends a GCM registration id to RJApi.create_gcm_device and parses the gcm_device_id field of the
 * result object into an Integer. A new builder and parser are made on each makeServerRequest call,
 * so one instance can build several requests with the same id.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGcmDevice extends RjApiMethod<Integer> {

    /**
     * Passed through unchanged as registration_id.
     */
    private String registrationId;

    public CreateGcmDevice(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public ServerRequest<Integer> makeServerRequest() {
        ServerRequestBuilder<Integer> reqBuilder = new ServerRequestBuilder<Integer>();

        reqBuilder.setMethod("RJApi.create_gcm_device").
            addParam("registration_id", registrationId).
            setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Integer> getResponseParser() {
        ServerRequest.ResponseParser<Integer> responseParser =
                new ServerRequest.ResponseParser<Integer>() {
            @Override
            public Integer parse(ServerRequest<Integer> serverRequest, String rawResponse) {
                // Stays 0 when result is missing or gcm_device_id cannot be parsed. By value
                // alone, a caller cannot tell this apart from a device id of 0 sent by the server.
                int gcmDeviceId = 0;

                try {
                    JSONObject json = checkErrors(serverRequest);

                    if (!json.isNull("result")) {
                        JSONObject resultObj = json.getJSONObject("result");
                        gcmDeviceId = resultObj.getInt("gcm_device_id");
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return gcmDeviceId;
            }
        };
        return responseParser;
    }

}
