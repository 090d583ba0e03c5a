/*
 * What a guild API request got back: the response body.
 */
package http;

public class HttpResponse {
    public final byte[] body;

    public HttpResponse(byte[] body) {
        this.body = body;
    }
}
