package app.messaging;

/**
 * A single session identifier; reads return whatever was last set.
 */
public interface SessionStore {
    String getSessionId();
    void setSessionId(String s);
}
