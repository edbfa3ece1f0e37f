/*
 * Abstracts reading and writing one session identifier string, where reading may throw
 * IOException.
 */
package app.messaging;

import java.io.IOException;

public interface SessionStore {
    String getSessionId() throws IOException;
    void setSessionId(String s);
}
