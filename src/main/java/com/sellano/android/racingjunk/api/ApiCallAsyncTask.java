/*
 * Runs one server request off the main thread and routes its outcome to subclass hooks on the main
 * thread. In the background step the request is posted, which stores its response on the request,
 * and the request then parses that response. The post step calls the bare onPostExecute hook and
 * then one of onSuccess, onError or onFail. As a dialog dismiss listener, it drops every callback
 * if the dialog closes before the result arrives.
 */
package com.sellano.android.racingjunk.api;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellano.android.racingjunk.util.Logger;

import java.util.List;

public abstract class ApiCallAsyncTask<T> extends AsyncTask<Object, Void, ServerResponse<T>> implements
        DialogInterface.OnDismissListener {

    private ServerRequest<T> request;
    protected String requestId;
    private int maxTries = 1;
    private boolean isDone = false;
    private boolean isCancelled;

    public ApiCallAsyncTask(ServerRequest<T> request) {
        this.request = request;
        requestId = request.getId();
    }

    @Override
    protected ServerResponse<T> doInBackground(Object... params) {
        ServerResponse<T> response = null;
        // Retries while attempts remain and the last try failed; with maxTries of 3, a success on
        // the second try stops after two posts.
        while (maxTries > 0) {
            new HttpConnection(request).execute();
            response = request.processResponse();

            if (--maxTries == 0 || response.isSuccess()) {
                break;
            }
        }
        return response;
    }

    abstract protected void onError(List<ServerResponse.ResultError> errors);

    abstract protected void onFail(ServerResponse response);

    abstract protected void onSuccess(ServerResponse response);

    abstract protected void onPostExecute();

    protected void onCancel(ServerRequest<T> request) {

    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        if (isCancelled) {
            return;
        }
        // Set before the hook so that a dialog dismissed inside onPostExecute() is not taken as a
        // cancel.
        isDone = true;
        onPostExecute();
        if (response.isSuccess()) {
            if (response.hasErrors()) {
                Logger.d(this, "Server request " + request.getId() + " has errors");
                onError(response.getErrors());
            } else {
                Logger.d(this, "Server request " + request.getId() + " successful");
                onSuccess(response);
            }
        } else {
            Logger.d(this, "Server request " + request.getId() + " failed");
            onFail(response);
        }
    }

    /**
     * Cancelling only suppresses the result callbacks; the background request still runs to
     * completion.
     */
    private void cancel() {
        Logger.d(this, "Server request " + request.getId() + " cancelled");
        isCancelled = true;
        onCancel(request);
    }

    public void setMaxTries(int maxTries) {
        this.maxTries = maxTries;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!isDone) {
            cancel();
        }
    }

}
