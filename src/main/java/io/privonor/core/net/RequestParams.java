/*
 * Mutable holder for one HTTP request; compression defaults to true.
 */
package io.privonor.core.net;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    public String body;
    public String contentType;
    public Map<String, String> headers;
    public Map<String, String> params;
    public boolean compressed = true;
    public String url;
    public String method;

    public RequestParams(String method, String url, Map<String, String> headers, Map<String, String> params) {
        this.method = method;
        this.url = url;
        // A null map becomes an empty map. A non-null map is stored as given, so the caller's
        // later changes show up here.
        this.headers = headers == null ? new HashMap<>() : headers;
        this.params = params == null ? new HashMap<>() : params;
    }
}
