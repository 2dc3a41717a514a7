/*
 * Unchecked exception whose message joins a response's status code and raw body.
 */
package TR.ixtero;

public class HttpException extends RuntimeException {

    public HttpException(ApiResponse2 response) {
        super("HTTP " + response.statusCode + " " + response.body);
    }
}
