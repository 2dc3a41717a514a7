package io.privonor.protection.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpClient {

    public static String readResponse(HttpURLConnection connection) throws IOException {
        // Decompresses the body only when the server reports gzip content encoding.
        if ("gzip".equals(connection.getContentEncoding())) {
            return HttpUtils.readStream(new GZIPInputStream(connection.getInputStream()));
        }
        return HttpUtils.readStream(connection.getInputStream());
    }

    /**
     * Open a connection for the given network request
     *
     * @param request Request to use for the connection
     * @return connection to make the request
     * @throws HttpStatusException in case the url does not start with http
     * @throws IOException         if the connection cannot be opened
     */
    public static URLConnection openConnection(HttpRequest request) throws IOException, HttpStatusException {
        // Only checks the "http" prefix, so "https" also passes.
        if (!request.url.startsWith("http")) {
            throw new HttpStatusException(
                    new StringBuilder("There is no HOST for the provided url: ")
                            .append(request.url)
                            .toString()
            );
        }
        boolean firstParameter = true;
        StringBuilder urlWithParams = new StringBuilder();
        urlWithParams.append(request.url);
        if (null != request.params && !request.params.isEmpty()) {

            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                try {
                    if (firstParameter) {
                        urlWithParams.append("?");
                    } else {
                        urlWithParams.append("&");
                    }
                    // Keys are appended unencoded; only values are URL-encoded. A null value
                    // throws NullPointerException, which is not caught here.
                    urlWithParams.append(String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
                    firstParameter = false;
                } catch (UnsupportedEncodingException ex) {
                    // pairs that cannot be encoded are skipped
                }
            }
        }

        URL urlObject = new URL(urlWithParams.toString());
        URLConnection connection = urlObject.openConnection();


        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setDoInput(true);
        // Sets input on and caching on for every request; the request method and headers are not
        // applied here.
        connection.setUseCaches(true);

        return connection;
    }

}
