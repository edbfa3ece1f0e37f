/*
 * JSON-level callback pair that receives already-parsed response bodies rather than a raw status
 * and text.
 */
package ie.nordavex.extremepush.util;

import org.json.JSONObject;

/**
 * Receives a server response as JSON: the body on success, the error body (or an empty object) on
 * failure.
 */
public interface XPCallbackHandler {
    void onSuccess(JSONObject response);

    void onFailure(JSONObject response);
}
