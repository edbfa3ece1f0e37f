/*
 * Stores the server's raw locations body and turns it into entry-and-exit geofences registered
 * with Google Play services. onSuccess saves the body first, then passes the parsed list to
 * createProximityAlerts. That method registers every fence under one broadcast PendingIntent aimed
 * at GeoLocationBroadcastReceiver, with action ACTION_LOCATION_HIT. A failure only logs the status
 * and body, leaving earlier fences and stored locations as they were.
 */
package ie.nordavex.extremepush.network;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import ie.nordavex.extremepush.location.GeoLocationBroadcastReceiver;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.util.List;

/**
 * Keeps the server's location list and watches each location with an entry and exit geofence.
 */
public class LocationsResponseHandler implements XPResponseHandler {

    private static final String TAG = "LocationsResponseHandler";
    /** Action of the broadcast that a location geofence transition sends. */
    public static final String ACTION_LOCATION_HIT = "location_hit";
    private final Context mContext;

    public LocationsResponseHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        // The body is saved before it is parsed, so a body that yields no geofences still replaces
        // the stored locations.
        SharedPrefUtils.setOldLocations(mContext, response);
        createProximityAlerts(ResponseParser.parseLocations(response, mContext));
    }

    @Override
    public void onFailure(int statusCode, String response, Throwable throwable) {
        LogEventsUtils.sendLogTextMessage(TAG, "Failed to retrieve locations " + statusCode + ": " + response);
    }

    public void createProximityAlerts(List<Geofence> geofences) {
        // An empty list, as an unreadable body gives, registers nothing and leaves any earlier
        // geofences in place.
        if (geofences.isEmpty()) {
            return;
        }
        Intent intent = new Intent(mContext, GeoLocationBroadcastReceiver.class).setAction(ACTION_LOCATION_HIT);
        // Request code 1 with FLAG_UPDATE_CURRENT means every call reuses the same PendingIntent.
        // It is mutable so the system can add the transition details to the broadcast it sends.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // addGeofences throws SecurityException when location permission is missing; the exception
        // is logged and no fence is added.
        try {
            // INITIAL_TRIGGER_ENTER fires an entry at once for any fence the device is already
            // inside when it is added.
            LocationServices.getGeofencingClient(mContext).addGeofences(new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)
                    .build(), pendingIntent);
        } catch (SecurityException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }
}
