/*
 * Wraps one HTTP response to a Request2: the constructor reads the UTF-8 body, parses it as JSON,
 * copies headers and status, then checks the body's HMAC signature. Any exception or failed check
 * is logged with the request name and leaves success false.
 */
package TR.ixtero;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import TR.core.AppState;
import TR.model.Request2;
import TR.http.HttpResponse;
import TR.calnovan.HmacSigner;
import TR.calnovan.Logger;

/**
 * Wrapper over api response, holds raw body, parsed json body, headers, status code, success or failure
 */
public class ApiResponse2 {

    public Request2 request;

    public boolean success;

    public String body;

    public JSONObject json;

    public Map<String, List<String>> headers;

    public int statusCode;

    public ApiResponse2(Request2 request, HttpResponse response) {
        try {
            this.request = request;
            this.body = response.readBody("utf-8");

            // A null or empty body parses to an empty object rather than throwing.
            this.json = (body == null || body.isEmpty()) ? new JSONObject() : new JSONObject(body);
            this.success = 200 == response.getStatusCode();

            response.getContentType();
            this.headers = response.getConnection().getHeaderFields();
            this.statusCode = response.getStatusCode();

            // A mismatch throws into the catch below, so success ends false.
            if (!verifySignature()) {
                throw new SignatureException(String.format("Couldn't verify signature for response - %s", json.toString()));
            }

        } catch (Exception e) {
            Logger.error(request.name + " " + e.getMessage(), null);
            this.success = false;
        }
    }

    /**
     * Verifies the sig key from JSON body; a body without a signature is accepted
     */
    public final boolean verifySignature() {
        try {
            String sigValue = json.has("sig") ? json.getString("sig") : null;
            if (sigValue != null && sigValue.length() > 0) {
                // The HMAC key is derived by signing the SDK token; the body without its sig field
                // is then signed with that key and compared ignoring case.
                String key = HmacSigner.sign(AppState.Sdk.token, "SIGNATURE_KEY_PLACEHOLDER");
                json.remove("sig");
                String sig = HmacSigner.sign(json.toString(), key);
                return sig.equalsIgnoreCase(sigValue);
            }
        } catch (JSONException | NoSuchAlgorithmException | InvalidKeyException e) {
            Logger.warn(e.getMessage(), e);
        }
        // Missing signatures and JSON or crypto errors both count as verified.
        return true;
    }
}
