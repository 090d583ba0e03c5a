/*
 * POSTs a request body to the guild API with HttpURLConnection: the given headers plus the API
 * version header. Async requests run one after another on one background thread, so that no two
 * callbacks run at once. A 2xx answer goes to onSuccess with its body; any other status or an I/O
 * error goes to onFailure. No caller has query params (all pass null).
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HttpClient {
    /**
     * Set before the caller's headers, so a caller header with this name replaces the version
     * value.
     */
    private static final String VERSION_HEADER = "x-guild-version";
    /**
     * Used for both connect and read; a timeout is an IOException, so it ends in onFailure with
     * code -1.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Core 0, maximum 1 and an unbounded queue: the pool starts a thread only when none is
     * running. Async requests therefore run one at a time in submission order, and the idle thread
     * ends after one second.
     */
    private static final ExecutorService REQUESTS = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "guild-http"));

    private HttpClient() {
    }

    public static void post(final String url, final String version, final Map params, boolean async,
                            final Map headers, final byte[] body, final HttpCallback callback) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                execute(url, version, headers, body, callback);
            }
        };
        // Without async, the request and its callback run on the calling thread before post
        // returns.
        if (async) {
            REQUESTS.execute(request);
        } else {
            request.run();
        }
    }

    private static void execute(String url, String version, Map headers, byte[] body,
                                HttpCallback callback) {
        HttpURLConnection conn = null;
        HttpResponse response;
        int code;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty(VERSION_HEADER, version);
            if (headers != null) {
                for (Object e : headers.entrySet()) {
                    Map.Entry h = (Map.Entry) e;
                    conn.setRequestProperty(String.valueOf(h.getKey()), String.valueOf(h.getValue()));
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            code = conn.getResponseCode();
            // A non-2xx body is read from the error stream; when that stream is null, readAll
            // gives an empty body.
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            response = new HttpResponse(readAll(in));
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(null, -1, String.valueOf(e));
            }
            return;
        } finally {
            // On the normal path this runs before the callback, once the body is already in
            // memory.
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (callback == null) {
            return;
        }
        // For example, 204 calls onSuccess, possibly with an empty body; 404 calls onFailure with
        // the response, 404 and "HTTP 404".
        if (code >= 200 && code < 300) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(response, code, "HTTP " + code);
        }
    }

    /**
     * Copies the stream to its end in 4 KB reads and closes it; null input gives a zero-length
     * array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
            }
        }
        return bos.toByteArray();
    }
}
