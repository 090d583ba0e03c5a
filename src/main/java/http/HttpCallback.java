/*
 * Result of an HTTP request: the response, or a failure with the response (null when none came),
 * the HTTP status (or -1 when the request itself failed) and a message.
 */
package http;

public interface HttpCallback {

    void onFailure(HttpResponse response, int code, String msg);

    void onSuccess(HttpResponse response);
}
