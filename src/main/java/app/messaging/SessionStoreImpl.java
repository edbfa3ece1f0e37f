/*
 * Holds the session identifier in a plain field, which returns null until it is set.
 */
package app.messaging;

public class SessionStoreImpl implements SessionStore {
    String sessionId;

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        // Logs a fixed placeholder, never the identifier itself.
        app.logging.Logger.d("Storing sid: %s", "<redacted>");
        this.sessionId = sessionId;
    }
}
