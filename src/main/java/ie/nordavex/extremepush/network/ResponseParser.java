/*
 * Turns server response bodies into SDK objects: a status code, in-app messages, or geofences.
 * Each method catches JSONException and NullPointerException itself. A null or malformed body
 * therefore gives 0, null or an empty list instead of an exception, and callers such as the
 * response handlers act on those results.
 */
package ie.nordavex.extremepush.network;

import android.content.Context;

import com.google.android.gms.location.Geofence;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.ResponseMessage;
import ie.nordavex.extremepush.util.LogEventsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON bodies.
 */
public class ResponseParser {

    private static final String TAG = "ResponseParser";

    /**
     * The "code" of a JSON body, or 0 when there is none.
     */
    public static int parseCode(String response) {
        try {
            // optInt gives 0 for a missing or non-numeric code, the same result as the null and
            // malformed cases; a string "901" is read as 901.
            return new JSONObject(response).optInt("code");
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Messages of an in-app poll body {"messages": [{"id", "type", "title", "text", "icon",
     * "picture", "inapp", "data": {}}]}, or null when the body is not such JSON.
     */
    public static ResponseMessage parseResponseMessage(String response, WeakReference<Context> contextHolder) {
        try {
            // A missing messages array throws and ends the whole parse with null; an empty array
            // gives a ResponseMessage with no messages.
            JSONArray messages = new JSONObject(response).getJSONArray("messages");
            ResponseMessage responseMessage = new ResponseMessage();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject json = messages.getJSONObject(i);
                Message m = new Message();
                // optString with a null fallback keeps absent fields null instead of making them
                // empty strings.
                m.id = json.optString("id", null);
                m.type = json.optString("type", null);
                m.title = json.optString("title", null);
                m.text = json.optString("text", null);
                m.icon = json.optString("icon", null);
                m.picture = json.optString("picture", null);
                // inapp is kept as text whatever its JSON type, so an object is stored as its
                // serialized JSON.
                m.inapp = json.has("inapp") ? json.get("inapp").toString() : null;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // getString turns numbers and booleans in data into text, so a data value
                        // of 5 is stored as "5".
                        m.data.put(key, data.getString(key));
                    }
                }
                responseMessage.getMessages().add(m);
            }
            return responseMessage;
        } catch (JSONException | NullPointerException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
            return null;
        }
    }

    /**
     * Geofences (entry and exit) of a locations body {"locations": [{"id", "lat", "lng",
     * "radius"}]}; an unreadable body gives none.
     */
    public static List<Geofence> parseLocations(String response, Context context) {
        // The list is created before the try, so whatever was built before an error is still
        // returned. A body whose third location lacks radius yields the first two geofences.
        List<Geofence> geofences = new ArrayList<>();
        try {
            JSONArray locations = new JSONObject(response).getJSONArray("locations");
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                geofences.add(new Geofence.Builder()
                        .setRequestId(location.getString("id"))
                        .setCircularRegion(location.getDouble("lat"), location.getDouble("lng"), (float) location.getDouble("radius"))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
        } catch (JSONException | NullPointerException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
        return geofences;
    }
}
