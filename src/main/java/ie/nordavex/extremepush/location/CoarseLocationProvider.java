/*
 * Wraps a lazily created fused location client behind a shared instance. getLastKnownLocation asks
 * for the last fix and, when asked to, passes it to LocationsCheckGeofence to place the check
 * geofence. If no one set the client first, it is built from the connector's stored application
 * context.
 */
package ie.nordavex.extremepush.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.util.LogEventsUtils;

/**
 * The last known location from the fused location provider.
 */
public class CoarseLocationProvider {

    private static final String TAG = "CoarseLocationProvider";
    private static CoarseLocationProvider instance;
    private FusedLocationProviderClient mClient;

    public static synchronized CoarseLocationProvider getInstance() {
        if (instance == null) {
            instance = new CoarseLocationProvider();
        }
        return instance;
    }

    public void setFusedLocationProviderClient(Context context) {
        mClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Asks for the last location; with createGeofence the check geofence is placed around it.
     */
    @SuppressLint("MissingPermission")
    public void getLastKnownLocation(final boolean createGeofence) {
        // Falls back to the application context a PushConnector captured; calling
        // setFusedLocationProviderClient first avoids depending on it.
        if (mClient == null) {
            setFusedLocationProviderClient(PushConnector.appContextHolder.get());
        }
        try {
            // The result arrives asynchronously; a null location, as when there is no fix yet,
            // creates no geofence.
            mClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null && createGeofence) {
                    LocationsCheckGeofence.createGeoFence(location);
                }
            });
        } catch (SecurityException e) {
            // Without location permission, getLastLocation throws SecurityException, which is only
            // logged.
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }
}
