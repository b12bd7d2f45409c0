/*
 * Runs a list of server requests one after another on a background thread and reports each outcome
 * to a RequestQueueCallback on the main thread. Responses are kept by list index; a request that
 * was never reached leaves a null that is skipped when reporting. When a dialog that has this as
 * its listener is dismissed before completion, a flag stops the loop before the next request, but
 * results already gathered are still delivered. With cancelOnFail the loop also stops at the first
 * response that is not a success.
 */
package com.sellano.android.racingjunk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellano.android.racingjunk.util.Logger;

import java.util.LinkedList;

public class ApiCallAsyncTaskPool extends AsyncTask<Object, Void, ServerResponse[]> implements
        DialogInterface.OnDismissListener {

    public interface RequestQueueCallback {
        void onPreExecute();

        void onPostExecute();

        void onError(String callId, ServerResponse response);

        void onFail(String callId, ServerResponse error);

        void onSuccess(String callId, ServerResponse response);
    }

    private boolean cancelOnFail = true;
    private volatile boolean isCancelled = false;
    private boolean isDone = false;
    private final RequestQueueCallback callback;

    public ApiCallAsyncTaskPool(Context context, RequestQueueCallback callback, boolean cancelOnFail) {
        this.callback = callback;
        this.cancelOnFail = cancelOnFail;
    }

    @Override
    protected ServerResponse[] doInBackground(Object... params) {
        // params[0] must be a LinkedList of requests; any other argument type fails this cast.
        LinkedList<ServerRequest> apiCalls = (LinkedList<ServerRequest>) params[0];
        ServerResponse[] responses = new ServerResponse[apiCalls.size()];

        // isCancelled is volatile because onDismiss sets it on the main thread while this loop
        // reads it on the worker thread.
        for (int i = 0; i < apiCalls.size() && !isCancelled; i++) {
            ServerRequest serverRequest = apiCalls.get(i);
            new HttpConnection(serverRequest).execute();
            ServerResponse response = serverRequest.processResponse();
            responses[i] = response;

            if (!response.isSuccess() && cancelOnFail) {
                break;
            }
        }

        return responses;
    }

    private void cancel() {
        Logger.d(this, "ApiCallAsyncTaskPool cancelled");
        isCancelled = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!isDone) {
            cancel();
        }
    }

    @Override
    protected void onPreExecute() {
        Logger.d(this, "ApiCallAsyncTaskPool started...");
        callback.onPreExecute();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(ServerResponse[] responses) {
        // Set before the callback so that a dialog closed from callback.onPostExecute() does not
        // count as a cancel.
        isDone = true;
        Logger.d(this, "ApiCallAsyncTaskPool finished!");
        callback.onPostExecute();
        // Each response yields one callback: a success without errors goes to onSuccess, a success
        // with errors goes to onError, and anything else goes to onFail.
        for (ServerResponse response : responses) {
            if (response == null) {
                continue;
            }

            String requestId = response.getServerRequest().getId();
            if (response.isSuccess()) {
                if (response.hasErrors()) {
                    Logger.d(this, "Server request " + requestId + " has errors");
                    callback.onError(requestId, response);

                } else {
                    Logger.d(this, "Server request " + requestId + " successful");
                    callback.onSuccess(requestId, response);
                }
            } else {
                Logger.d(this, "Server request " + requestId + " failed");
                callback.onFail(requestId, response);
            }
        }
    }
}
