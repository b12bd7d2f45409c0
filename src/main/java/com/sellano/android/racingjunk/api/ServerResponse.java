/*
 * Holds the outcome of one ServerRequest: its HTTP status code and reason phrase, the raw body, a
 * list of errors, and result data of the same type T as the request. Success is read from the
 * status code alone, so it and the error list are separate checks.
 */
package com.sellano.android.racingjunk.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class ServerResponse<T> {

    /**
     * Starts empty and is never null. The getErrors method returns this live list, so items added
     * through it also change hasErrors.
     */
    private List<ResultError> errors = new ArrayList<>();
    private final ServerRequest<T> serverRequest;
    private final int statusCode;
    private final String reasonPhrase;
    private String rawResponse;
    private T resultData;

    public ServerResponse(ServerRequest<T> serverRequest, int statusCode, String reasonPhrase, String rawResponse) {
        this.serverRequest = serverRequest;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.rawResponse = rawResponse;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public List<ResultError> getErrors() {
        return errors;
    }

    /**
     * A 200 response with errors still counts as success; any other status, even 201 or 204, does
     * not.
     */
    public boolean isSuccess() {
        // TODO: the server could indicate a failed reason in the response's body...maybe?
        return statusCode == HttpStatus.SC_OK;
    }

    public void addError(ResultError error) {
        errors.add(error);
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public static class ResultError {
        private int errorCode;
        private String errorMessage;

        public ResultError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            // For example, code 404 with the message "Not found" gives "404: Not found".
            return String.valueOf(errorCode) + ": " + errorMessage;
        }
    }

    public T getResultData() {
        return resultData;
    }

    /**
     * Package-private, so only code in the api package sets the data, which stays null until then.
     */
    void setResultData(T resultData) {
        this.resultData = resultData;
    }

    public ServerRequest<T> getServerRequest() {
        return serverRequest;
    }
}
