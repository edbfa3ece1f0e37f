/*
 * One static helper for failed replies; the private constructor stops instances.
 */
package app.responses;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import app.logging.Logger;

/**
 * Handles a non-200 reply of the back-end: logs its status and body and frees the connection.
 */
public final class ErrorResponses {

    private ErrorResponses() {
    }

    public static void handle(HttpResponse response) throws IOException {
        // A reply without an entity logs an empty body. Otherwise the whole body is read as text,
        // which can throw IOException.
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
        Logger.error("Server replied " + response.getStatusLine() + ": " + body);
    }
}
