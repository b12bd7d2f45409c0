/*
 * Carries a JSON-RPC request from ServerRequestBuilder through HttpConnection to processResponse.
 * HttpConnection stores the transport result here through setResponse, and processResponse then
 * parses it. That order is required: processResponse works on the stored response and throws
 * IllegalStateException when no parser is set.
 */
package com.sellano.android.racingjunk.api;

import com.sellano.android.racingjunk.util.Logger;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.net.URI;
import java.util.Map;

/**
 * Holds one JSON-RPC request, its parser and the last response; every request goes to the same
 * endpoint URI, which the system property rj.server.url can point at another server.
 */
public class ServerRequest<T> {
    private URI url = URI.create(System.getProperty("rj.server.url", "https://www.motorsport-market.example/api/v1"));
    private Map<String, Object> params;
    private final JSONRPC2Request jsonRequest;
    private ResponseParser<T> responseParser;
    private ServerResponse<T> response;

    /**
     * Turns the raw body into the typed result; it receives this request, so it can reach the
     * request's params and response.
     */
    public interface ResponseParser<T> {
        public T parse(ServerRequest<T> serverRequest, String rawResponse);
    }

    ServerRequest(Map<String, Object> params, JSONRPC2Request jsonRequest, ResponseParser<T> responseParser) {
        this.params = params;
        this.jsonRequest = jsonRequest;
        this.responseParser = responseParser;
    }

    public String getMethodName() {
        return jsonRequest.getMethod();
    }

    public URI getUri() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    /**
     * Returns the JSON-RPC id, which ServerRequestBuilder sets to the method name followed by the
     * build time in milliseconds, and which the callbacks use as the call id.
     */
    public String getId() {
        return jsonRequest.getID().toString();
    }

    public ServerResponse<T> processResponse() {
        if (responseParser == null) {
            throw new IllegalStateException("No ResponseParser parser set!");
        }
        // Only successful transport responses are parsed; any other response is returned with no
        // result data. Errors are checked after parsing, and then the parsed object is attached to
        // the same response.
        if (response.isSuccess()) {
            T responseObject = responseParser.parse(this, response.getRawResponse());
            Logger.d(this, "Parsed response: has errors - " + response.hasErrors());
            if (response.hasErrors()) {
                for (ServerResponse.ResultError error : response.getErrors()) {
                    Logger.d(this, "ResultError: " + error.toString());
                }
            }
            response.setResultData(responseObject);
        }
        return response;
    }

    public ServerResponse<T> getResponse() {
        return response;
    }

    public void setResponse(ServerResponse<T> response) {
        this.response = response;
    }

    public String getRequestParams() {
        return jsonRequest.toString();
    }

    public ResponseParser<T> getResponseParser() {
        return responseParser;
    }

}
