/*
 * Turns an HttpResponse into exactly one callback on the listener that ExecutorProvider.execute
 * passes in. Checks run in order: a missing callback does nothing; a set error, a null body or a
 * non-2xx code goes to onError; only a 2xx response with a body reaches onSuccess.
 */
package io.privonor.protection.core;

import io.privonor.protection.CallbackHolder;
import io.privonor.protection.JsonCallback;

import org.json.JSONObject;

public class ResponseHandler implements ResponseListener<HttpResponse> {

    public final Listener listener;

    public ResponseHandler(final Listener listener) {
        this.listener = listener;
    }

    public void onResponse(final Object result) {
        final HttpResponse response = (HttpResponse) result;

        // The cast throws ClassCastException for a Listener that is not a CallbackHolder; a null
        // listener passes the cast and returns below.
        final CallbackHolder callback = (CallbackHolder) this.listener;
        if (callback == null || callback.callback == null) {
            return;
        }
        final String body = response.body;
        final HttpStatusException error = response.error;
        if (null != error) {
            callback.callback.onError(error);
            return;
        }
        if (body == null) {
            callback.callback.onError(new Exception("Empty body"));
            return;
        }
        final boolean isSuccess = response.code >= 200 && response.code < 300;

        if (!isSuccess) {
            // At this point error is always null, so onError receives an exception with the status code.
            callback.callback.onError(new Exception("HTTP status " + response.code));
            return;
        }


        // A JsonCallback gets the body parsed as a JSONObject, so a 204 with body "" fails to
        // parse and ends in onError, not onSuccess.
        if (callback.callback instanceof JsonCallback) {
            try {
                ((JsonCallback) callback.callback).onSuccess(new JSONObject(body));
            } catch (Exception e) {
                callback.callback.onError(e);
            }
        } else {
            callback.callback.onSuccess();
        }
    }

}
