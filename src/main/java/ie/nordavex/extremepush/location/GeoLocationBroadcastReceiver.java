/*
 * Decodes a geofencing broadcast and either moves the self-check geofence or reports server
 * geofence transitions. The intent action tells the two apart: "location_check" means the check
 * fence, and anything else is taken as server locations whose request ids are location ids.
 */
package ie.nordavex.extremepush.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.network.ConnectionManager;
import ie.nordavex.extremepush.util.LogEventsUtils;

import java.lang.ref.WeakReference;

/**
 * Geofence transitions. Leaving the check geofence ("location_check") moves it to the new
 * location; entering or leaving a server location is reported to the server.
 */
public class GeoLocationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GeoLocationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An event that cannot be parsed or carries an error is logged with its code and dropped.
        if (event == null || event.hasError()) {
            LogEventsUtils.sendLogTextMessage(TAG, "Geofence error " + (event == null ? "" : event.getErrorCode()));
            return;
        }
        // Runs first so a connector and its stored application context exist even in a process
        // started only for this broadcast.
        PushConnector.Builder.restore(context);
        Location location = event.getTriggeringLocation();
        if ("location_check".equals(intent.getAction())) {
            // The check fence is removed and recreated at the triggering location, so it follows
            // the device.
            LocationsCheckGeofence.getInstance().removeAndReplaceOldGeo(new WeakReference<>(context));
            LocationsCheckGeofence.createGeoFence(location);
            return;
        }
        // Only ENTER counts as a hit; an exit or any other transition is reported as
        // "locationExit".
        String type = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "locationHit" : "locationExit";
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // One request is sent per triggering geofence, each with the same location.
            ConnectionManager.getInstance().hitLocation(context, geofence.getRequestId(), location, type);
        }
    }
}
