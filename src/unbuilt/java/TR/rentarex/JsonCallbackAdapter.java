/*
 * Bridges a raw JSON listener to a typed callback: each response is parsed into the owning
 * request's responseType and then handed to the callback. Exceptions from parsing or from the
 * callback are reported to AppState.Sdk and are never rethrown to the caller.
 */
package TR.rentarex;

import TR.core.AppState;
import TR.callback.Callback2;
import TR.api.Request2;
import TR.ixtero.EventListener;

import com.tapr.helpers.JsonHelper;

import org.json.JSONObject;

public class JsonCallbackAdapter implements EventListener {
    public final BaseRequest request;
    public final Callback2 callback;

    public JsonCallbackAdapter(BaseRequest request, Callback2 callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onError(Request2 request2, Throwable th) {
        try {
            // An exception thrown by the callback while handling an error is only reported, so it
            // does not trigger a second onError.
            this.callback.onError(request2, th);
        } catch (Exception e) {
            AppState.Sdk.reportException(e);
        }
    }

    @Override
    public void onResponse(Request2 request2, JSONObject jsonObject) {
        // A failure inside onSuccess is only reported; a parse failure is reported and passed to
        // onError.
        Object fromJson;
        try {
            fromJson = new JsonHelper().fromJson(jsonObject, this.request.responseType);
        } catch (Exception e) {
            AppState.Sdk.reportException(e);
            // A parse failure is routed through this class's onError, so the callback receives the
            // parse exception and its own failures there stay guarded.
            onError(request2, e);
            return;
        }
        try {
            this.callback.onSuccess(request2, fromJson);
        } catch (Exception e) {
            AppState.Sdk.reportException(e);
        }
    }
}
