/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each one opens the file
 * through prefs and writes through apply, so writes are asynchronous, yet a read right after a
 * write in the same process sees the new value. The getter defaults mark the unset case: null for
 * app key, sender id, icon and server URL, and empty text for the device and registration ids and
 * the channel name. Geo and beacons default to off, while foreground notifications, immediate
 * processing and the badge default to on.
 */
package ie.nordavex.extremepush.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * The SDK's settings and state, in its own shared preferences file.
 */
public class SharedPrefUtils {

    public static final String PREFS_NAME = "ie.nordavex.extremepush.prefs";
    /** Base URL of the push server, e.g. "https://push.example.com/". */
    public static final String SERVER_URL = "server_url";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // Each put opens its own editor and applies it, so two puts in a row are two separate
        // writes; setDeviceConfig batches its writes instead.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getServerUrl(Context context) {
        return prefs(context).getString(SERVER_URL, null);
    }

    public static String getAppKey(Context context) {
        // Key names are written inline in each getter and setter, so a getter and its setter must
        // use exactly the same text.
        return prefs(context).getString("app_key", null);
    }

    public static void setAppKey(Context context, String appKey) {
        put(context, "app_key", appKey);
    }

    public static String getSenderId(Context context) {
        return prefs(context).getString("sender_id", null);
    }

    public static void setSenderId(Context context, String senderId) {
        put(context, "sender_id", senderId);
    }

    public static String getServerDeviceId(Context context) {
        // Empty text, not null, means there is no device id; UnauthorizedHandler writes "" to mark
        // the device as unregistered.
        return prefs(context).getString("server_device_id", "");
    }

    public static void setServerDeviceId(Context context, String id) {
        put(context, "server_device_id", id);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    /**
     * The argument order here is value then context, unlike most setters in this class.
     */
    public static void setRegistrationId(String registrationId, Context context) {
        put(context, "registration_id", registrationId);
    }

    public static String getIcon(Context context) {
        return prefs(context).getString("icon", null);
    }

    public static void setIcon(Context context, String icon) {
        put(context, "icon", icon);
    }

    public static boolean getTagsBatchingEnabled(Context context) {
        return prefs(context).getBoolean("tags_batching", false);
    }

    public static void setTagsBatchingEnabled(Context context, boolean enabled) {
        put(context, "tags_batching", enabled);
    }

    public static boolean getShowForegroundNotifications(Context context) {
        return prefs(context).getBoolean("show_foreground_notifications", true);
    }

    public static void setShowForegroundNotifications(Context context, boolean show) {
        put(context, "show_foreground_notifications", show);
    }

    public static boolean getImmediatePushProcessing(Context context) {
        return prefs(context).getBoolean("immediate_push_processing", true);
    }

    public static boolean getActivityVisible(Context context) {
        return prefs(context).getBoolean("activity_visible", false);
    }

    public static void setActivityVisible(Context context, boolean visible) {
        put(context, "activity_visible", visible);
    }

    public static boolean getNotificationBadgeEnabled(Context context) {
        return prefs(context).getBoolean("notification_badge_enabled", true);
    }

    public static String getNotificationChannelName(Context context) {
        return prefs(context).getString("notification_channel_name", "");
    }

    public static String getNotificationSoundChannels(Context context) {
        return prefs(context).getString("notification_sound_channels", null);
    }

    public static void setNotificationSoundChannels(String channels, Context context) {
        put(context, "notification_sound_channels", channels);
    }

    public static boolean getRequestedFirstNotification(Context context) {
        return prefs(context).getBoolean("requested_first_notification", false);
    }

    public static void setRequestedFirstNotification(boolean requested, Context context) {
        put(context, "requested_first_notification", requested);
    }

    public static boolean getGeoEnabled(Context context) {
        return prefs(context).getBoolean("geo_enabled", false);
    }

    public static boolean getBeaconsEnabled(Context context) {
        return prefs(context).getBoolean("beacons_enabled", false);
    }

    public static float getLocationDistance(Context context) {
        // Defaults to 500 metres until a device config supplies location_distance.
        return prefs(context).getFloat("location_distance", 500f);
    }

    public static String getOldLocations(Context context) {
        return prefs(context).getString("old_locations", null);
    }

    public static void setOldLocations(Context context, String locations) {
        put(context, "old_locations", locations);
    }

    public static String getFallbackLocations(Context context) {
        return prefs(context).getString("fallback_locations", null);
    }

    public static void setLastLocation(Location location, Context context) {
        // Stored as "lat,lng" text: latitude 53.35 and longitude -6.26 give "53.35,-6.26".
        // location must not be null.
        put(context, "last_location", location.getLatitude() + "," + location.getLongitude());
    }

    /**
     * Keeps the settings a device update answers with: the booleans geo_enabled,
     * beacons_enabled, immediate_push_processing and notification_badge_enabled, the number
     * location_distance (metres) and the texts notification_channel_name and fallback_locations.
     */
    public static void setDeviceConfig(Context context, org.json.JSONObject config) {
        // One editor collects every key, so the whole config is written in a single apply.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : new String[]{"geo_enabled", "beacons_enabled", "immediate_push_processing", "notification_badge_enabled"}) {
            // Keys absent from the config keep their stored value. optBoolean reads the string
            // "true" as true and any other non-boolean value as false.
            if (config.has(key)) editor.putBoolean(key, config.optBoolean(key));
        }
        // The double is narrowed to float because SharedPreferences has no double type; 750 is
        // stored as 750.0.
        if (config.has("location_distance")) editor.putFloat("location_distance", (float) config.optDouble("location_distance"));
        for (String key : new String[]{"notification_channel_name", "fallback_locations"}) {
            // optString turns non-string values into text, so a fallback_locations given as a JSON
            // array is stored as its serialized JSON.
            if (config.has(key)) editor.putString(key, config.optString(key));
        }
        editor.apply();
    }
}
