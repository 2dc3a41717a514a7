/*
 * Builds error messages for rejected API responses and carries the HTTP status code on a checked
 * exception. buildErrorMessage returns a one-line status message, except for status 401, where it
 * assembles a help text with the token prefix, the token and a shortened response body, and frames
 * it with formatBox.
 */
package io.belriza;

public class ApiException2 extends Exception {

    public final int statusCode;

    public static String buildErrorMessage(ApiRequest request, String apiToken, int statusCode, String body) {
        String errorMsg = "Received invalid response status " + statusCode;
        if (statusCode == 401) {
            String tokenLine = "* Used API Token: " + request.tokenPrefix + "-" + apiToken;
            StringBuilder b = new StringBuilder("* Response Body: ");
            if (body != null) {
                // Bodies longer than 64 chars keep their first 64 followed by "...", so a 100-char
                // body prints as 67 chars; a null body leaves only the label.
                if (body.length() > 64) {
                    b.append(body, 0, 64).append("...");
                } else {
                    b.append(body);
                }
            }

            errorMsg = formatBox("* Request could not be authenticated. Is the API token correct?","* See https://docs.tracking-sdk.example/sdk/android-sdk-readme#getting-an-api-token how to get an API token.","* ",tokenLine,b.toString());
        }

        return errorMsg;
    }

    /**
     * Pads each line to the longest one and closes it with " *", between star rows two wider than
     * that; for lines "ab" and "abcd" the border is six stars and the first row is "ab   *".
     */
    public static String formatBox(String... lines) {
        StringBuilder b = new StringBuilder();
        int maxLen = 0;
        for (String line : lines) {
            maxLen = Math.max(maxLen, line.length());
        }

        int boxLen = maxLen+2;

        b.append('\n');
        for (int i = 0; i < boxLen; i++) {
            b.append('*');
        }
        String boxBorder = b.substring(1); // b.substring(1) to remove leading newline

        for (String s : lines) {
            b.append('\n').append(s);
            for (int i = s.length(); i < boxLen-2; i++) {
                b.append(' ');
            }
            b.append(" *");
        }
        return b.append('\n').append(boxBorder).append('\n').toString();
    }

    public ApiException2(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    // the response body is not kept
    public ApiException2(String message, int statusCode, String body) {
        super(message);
        this.statusCode = statusCode;
    }

    public ApiException2(String message, int statusCode, String body, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
