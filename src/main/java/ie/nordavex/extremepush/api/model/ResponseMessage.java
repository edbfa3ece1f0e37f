/*
 * Holds the results of one poll in a list that callers fill and read through the live getter.
 */
package ie.nordavex.extremepush.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one in-app poll response.
 */
public class ResponseMessage {
    private final List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
        return messages;
    }
}
