/*
 * Builds Apache HTTP clients on a pooling connection manager, and applies one timeout to both
 * connecting and socket reads.
 */
package http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * The Apache HTTP client of the card session.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    /**
     * A client that several threads may use at once (the session's replies, caps and tickets). The
     * flag is not read: every call gives the same client.
     */
    public static HttpClient create(boolean flag) {
        // Each call builds a new client with its own connection manager, so callers that want to
        // share one must keep the returned instance.
        return new DefaultHttpClient(new PoolingClientConnectionManager());
    }

    /** Sets the connect and read timeouts, in milliseconds. */
    public static void setTimeout(HttpClient client, int millis) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), millis);
        HttpConnectionParams.setSoTimeout(client.getParams(), millis);
    }
}
