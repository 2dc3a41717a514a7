package io.privonor.core.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable description of one HTTP request. Compression is on by default.
 */
public class RequestParams {
    public String body;
    public String contentType;
    public Map<String, String> headers;
    public Map<String, String> params;
    public boolean compressed = true;
    public String url;

    public RequestParams(String url, String body, Map<String, String> headers, Map<String, String> params) {
        this.url = url;
        this.body = body;
        // A null headers or params map becomes an empty map. A map that is passed in is kept by
        // reference, not copied.
        this.headers = headers == null ? new HashMap<>() : headers;
        this.params = params == null ? new HashMap<>() : params;
    }
}
