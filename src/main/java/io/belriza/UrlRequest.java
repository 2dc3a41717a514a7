package io.belriza;

import java.util.Map;

/** A link with its parameters; preliminary while it comes from an intent and is not confirmed by the server. */
public class UrlRequest implements RetargetingParameters {
    public final boolean preliminary;
    public final String url;
    public final Map<String, String> parameters;

    public UrlRequest(boolean preliminary, String url, Map<String, String> parameters) {
        this.preliminary = preliminary;
        this.url = url;
        this.parameters = parameters;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }
}
