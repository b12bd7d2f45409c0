/*
 * Asks the RJApi.cim_active server method, with no parameters, for a Boolean flag. The parser
 * expects result to be an object that holds its own result key. For example,
 * {"result":{"result":true}} yields true.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CIMActive extends RjApiMethod<Boolean> {

    @Override
    public ServerRequest<Boolean> makeServerRequest() {
        ServerRequestBuilder<Boolean> reqBuilder = new ServerRequestBuilder<Boolean>();

        reqBuilder.setMethod("RJApi.cim_active").
                setResponseParser(getResponseParser());

        return reqBuilder.build();
    }

    private ServerRequest.ResponseParser<Boolean> getResponseParser() {
        ServerRequest.ResponseParser<Boolean> responseParser =
                new ServerRequest.ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ServerRequest<Boolean> serverRequest, String rawResponse) {
                        // Default false is returned in three cases: the outer result is missing or
                        // null, the inner object has no result key, or a JSONException is caught
                        // and handed to addParseException.
                        Boolean success = false;

                        try {
                            JSONObject json = checkErrors(serverRequest);

                            // isNull is true both for an absent key and for JSON null, so either
                            // case skips the read and keeps the default.
                            if (!json.isNull("result")) {
                                JSONObject resultObj = json.getJSONObject("result");
                                if ((resultObj != null) && resultObj.has("result")) {
                                    success = resultObj.getBoolean("result");
                                }
                            }
                        } catch (JSONException je) {
                            addParseException(serverRequest.getResponse(), je);
                        }
                        return success;
                    }
                };
        return responseParser;
    }

}
