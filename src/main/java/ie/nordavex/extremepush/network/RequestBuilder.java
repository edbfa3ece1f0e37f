/*
 * Builds the event bodies for location and beacon hits and exits. The two JSON builders set type,
 * server device id and a timestamp in whole seconds, plus the location or beacon fields. Each GCM
 * variant passes a fixed type to one of them and flattens the result through toData into a map of
 * URL-encoded strings.
 */
package ie.nordavex.extremepush.network;

import android.content.Context;
import android.location.Location;

import ie.nordavex.extremepush.beacons.BeaconData;
import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request bodies: JSON for the server, and the same fields as string data for an FCM
 * upstream message (values URL-encoded).
 */
public class RequestBuilder {

    public static JSONObject buildJsonEntityForLocation(Context context, String type, String locationId, Location location) throws JSONException {
        // The timestamp is in seconds by integer division: 1234567 ms gives 1234.
        JSONObject json = new JSONObject()
                .put("type", type)
                .put("device_id", SharedPrefUtils.getServerDeviceId(context))
                .put("timestamp", System.currentTimeMillis() / 1000);
        // location_id, lat and lng are optional; a null argument leaves the key out rather than
        // writing a JSON null.
        if (locationId != null) json.put("location_id", locationId);
        if (location != null) json.put("lat", location.getLatitude()).put("lng", location.getLongitude());
        return json;
    }

    /**
     * beacon must not be null; its uuid, major and minor are put in as given.
     */
    public static JSONObject buildJsonEntityForBeacon(Context context, String type, BeaconData beacon) throws JSONException {
        return new JSONObject()
                .put("type", type)
                .put("device_id", SharedPrefUtils.getServerDeviceId(context))
                .put("timestamp", System.currentTimeMillis() / 1000)
                .put("uuid", beacon.uuid)
                .put("major", beacon.major)
                .put("minor", beacon.minor);
    }

    public static Map<String, String> buildJsonEntityForGCMLocationHit(Context context, String locationId, Location location) throws UnsupportedEncodingException, JSONException {
        return toData(buildJsonEntityForLocation(context, "locationHit", locationId, location));
    }

    public static Map<String, String> buildJsonEntityForGCMLocationExit(Context context, String locationId, Location location) throws UnsupportedEncodingException, JSONException {
        return toData(buildJsonEntityForLocation(context, "locationExit", locationId, location));
    }

    public static Map<String, String> buildJsonEntityForGCMBeaconHit(Context context, BeaconData beacon) throws UnsupportedEncodingException, JSONException {
        return toData(buildJsonEntityForBeacon(context, "iBeaconHit", beacon));
    }

    public static Map<String, String> buildJsonEntityForGCMBeaconExit(Context context, BeaconData beacon) throws UnsupportedEncodingException, JSONException {
        return toData(buildJsonEntityForBeacon(context, "iBeaconExit", beacon));
    }

    /**
     * Every value is taken in its JSON string form and then URL-encoded as UTF-8. A lat of 53.3
     * stays "53.3", while a space in an id becomes "+".
     */
    private static Map<String, String> toData(JSONObject json) throws UnsupportedEncodingException, JSONException {
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString converts non-string values to text, so a timestamp of 1234 is stored as
            // "1234" before encoding.
            data.put(key, URLEncoder.encode(json.getString(key), "UTF-8"));
        }
        return data;
    }
}
