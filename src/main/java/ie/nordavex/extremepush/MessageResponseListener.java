/*
 * The connector calls this interface to hand a message to the app, with a small string map
 * describing the event and a weak reference that may hold null.
 */
package ie.nordavex.extremepush;

import android.content.Context;

import ie.nordavex.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Told when a message is presented or clicked. data holds "type" ("present" or "click"), and
 * context the activity the connector was last attached to.
 */
public interface MessageResponseListener {
    void messageResponseReceived(Message message, HashMap<String, String> data, WeakReference<Context> context);
}
