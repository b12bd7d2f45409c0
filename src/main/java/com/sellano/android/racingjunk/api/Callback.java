/*
 * Delivers a request's outcome by call id: the response, or its result errors.
 */
package com.sellano.android.racingjunk.api;

import java.util.List;

public interface Callback<T> {
    void onSuccess(String callId, ServerResponse<T> response);

    void onError(String callId, List<ServerResponse.ResultError> errors);
}
