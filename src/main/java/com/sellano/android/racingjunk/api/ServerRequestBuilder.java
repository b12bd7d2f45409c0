/*
 * Collects a method name, named params and a response parser, then builds a ServerRequest. Its
 * JSON-RPC request carries the params as one object inside a positional params list. The same map
 * is handed to the ServerRequest, where HttpConnection reads access_key from it for log masking.
 */
package com.sellano.android.racingjunk.api;

import com.sellano.android.racingjunk.util.PersistenceManager;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerRequestBuilder<T> {

    private Map<String, Object> params;
    private String method;
    private com.sellano.android.racingjunk.api.ServerRequest.ResponseParser<T> responseParser;

    public ServerRequestBuilder() {
        params = new HashMap<String, Object>();
    }

    public ServerRequest<T> build() {
        // Added at build time, so these values override any caller value under the same keys;
        // access_key is added only when one is stored.
        addParam("device_signature", "android");
        String accessKey = PersistenceManager.getInstance().getAccessKey();
        if (accessKey != null) {
            addParam("access_key", accessKey);
        }

        List<Object> paramsList = new ArrayList<Object>();
        paramsList.add(params);

        // The id is the method name plus the current time in milliseconds, so method m built at
        // 123 ms gets the id m123.
        JSONRPC2Request jsonRequest = new JSONRPC2Request(method, paramsList, method + System.currentTimeMillis());
        return new ServerRequest<T>(params, jsonRequest, responseParser);
    }

    public ServerRequestBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    public ServerRequestBuilder addParams(Map<String, Object> params) {
        Set<String> keys = params.keySet();
        for (String key : keys) {
            addParam(key, params.get(key));
        }
        return this;
    }

    public ServerRequestBuilder addParam(String paramName, Object paramValue) {
        params.put(paramName, paramValue);
        return this;
    }

    public void setResponseParser(
            com.sellano.android.racingjunk.api.ServerRequest.ResponseParser<T> responseParser) {
        this.responseParser = responseParser;
    }
}
