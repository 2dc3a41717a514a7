/*
 * Mutable description of one HTTP call. headers and params start as empty HashMaps, so callers add
 * to them directly, and both timeouts default to 60000 ms.
 */
package io.privonor.protection.core;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    public String method;
    public String url;
    public Map<String, String> headers;
    public Map<String, String> params;
    public String body;
    public int readTimeout = 1000 * 60;
    public int connectTimeout = 1000 * 60;

    public HttpRequest(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.headers = new HashMap<>();
        this.params = new HashMap<>();
        this.body = body;
    }

}
