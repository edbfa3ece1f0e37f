/*
 * Keeps one exit geofence centred on the device's latest location, so that leaving the area fires
 * the next location check. createGeoFence is the core step: it asks ConnectionManager for
 * locations (throttled by lastCheck), turns stored fallback locations into proximity alerts, saves
 * the location, and registers a geofence whose exit goes to GeoLocationBroadcastReceiver.
 * beginLocationMonitoring and start begin the flow, either by replaying stored locations or by
 * asking CoarseLocationProvider for a last known location. checkOnProcess restarts the flow when
 * processStopped is stale. All state here is static and shared by every caller.
 */
package ie.nordavex.extremepush.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.beacons.BeaconLocationReceiver;
import ie.nordavex.extremepush.network.ConnectionManager;
import ie.nordavex.extremepush.network.LocationsResponseHandler;
import ie.nordavex.extremepush.network.ResponseParser;
import ie.nordavex.extremepush.util.LocationUtils;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * LocationsCheckGeofence places a single exit geofence around the last known location.
 * <p/>
 * When a new location is reported, the server is asked for the current list of locations
 * (at most once every few seconds), fallback locations are turned into proximity alerts,
 * and a new geofence is registered so that leaving the area triggers the next check.
 */
public class LocationsCheckGeofence {
    public static final String TAG = "LocationsCheckGeofence";

    /**
     * Lazily created singleton; getInstance is the only place that assigns it.
     */
    private static LocationsCheckGeofence lcg;
    FusedLocationProviderClient mFusedLocationProvider;
    private static final String LOCATIONS_CHECK_GEOFENCE_REQUEST_ID = "XP_Location_GEO";
    /**
     * Millisecond timestamp read by checkOnProcess; null counts as stopped, so a check with no
     * timestamp always restarts monitoring.
     */
    public static Long processStopped;
    /**
     * Geofences registered by this class; createGeoFence replaces it with a fresh one-element list
     * on each call, and removeAndReplaceOldGeo drops its first entry.
     */
    private static ArrayList<Geofence> mList;
    /**
     * Time of the last createGeoFence call in seconds, not milliseconds, used to throttle server
     * location checks.
     */
    private static Long lastCheck;
    /**
     * Set when location services are off at the start of monitoring; no code here sets it back to
     * false.
     */
    public static boolean locationsPermissionNotSetFlag = false;

    private LocationsCheckGeofence() {
    }

    public static LocationsCheckGeofence getInstance() {
        if (lcg == null) {
            lcg = new LocationsCheckGeofence();
        }
        return lcg;
    }

    public void beginLocationMonitoring() {
        try {

            // Stored locations from an earlier response are replayed through the normal success
            // path with status 200, so proximity alerts exist before any new server reply. Null
            // and empty strings are both skipped.
            if (SharedPrefUtils.getOldLocations(PushConnector.appContextHolder.get()) != null && !SharedPrefUtils.getOldLocations(PushConnector.appContextHolder.get()).equals(""))
                new LocationsResponseHandler(PushConnector.appContextHolder.get()).onSuccess(200, SharedPrefUtils.getOldLocations(PushConnector.appContextHolder.get()));
            // With no geofence yet (the first call creates the empty list and returns 0), a last
            // known location is requested so that a geofence can be placed.
            if (getInstance().getListSize(PushConnector.appContextHolder.get()) == 0) {
                CoarseLocationProvider.getInstance().getLastKnownLocation(true);
            }

            if (!LocationUtils.isLocationEnabled(PushConnector.appContextHolder.get()))
                locationsPermissionNotSetFlag = true;


        } catch (Exception e) {
            LogEventsUtils.sendLogTextMessage(TAG, "Failed to begin location monitioring");
        }
    }


    public static void createGeoFence(Location location) {

        try {


            Long timeNow = System.currentTimeMillis() / 1000;
            // Example: with lastCheck 100 and now 106, 106 − 100 = 6 > 5, so the server is asked;
            // at 105 the gap is 5 and the check is skipped.
            if (lastCheck == null || timeNow - lastCheck > 5) {
                ConnectionManager.getInstance().checkLocations(PushConnector.mPushConnector.mActivityHolder.get(), location);
            }
            // Set on every call, not only when a check is sent, so the five-second gap is measured
            // from the most recent call.
            lastCheck = timeNow;
            // Both the app context and the location are needed for the rest; if either is null,
            // only the throttled check above has run.
            if (PushConnector.appContextHolder.get() != null && location != null) {
                // Fallback locations stored in preferences become proximity alerts on every new
                // location, apart from the server check above.
                if (!TextUtils.isEmpty(SharedPrefUtils.getFallbackLocations(PushConnector.appContextHolder.get())))
                    new LocationsResponseHandler(PushConnector.appContextHolder.get()).createProximityAlerts(ResponseParser.parseLocations(SharedPrefUtils.getFallbackLocations(PushConnector.appContextHolder.get()), PushConnector.appContextHolder.get()));

                SharedPrefUtils.setLastLocation(location, PushConnector.appContextHolder.get());
                mList = new ArrayList<>();

                // The same request id is used each time, so the geofencing client treats the new
                // fence as a replacement for the previous one. The radius comes from the stored
                // location distance.
                mList.add(new Geofence.Builder()
                        .setRequestId(LOCATIONS_CHECK_GEOFENCE_REQUEST_ID)
                        .setCircularRegion(location.getLatitude(), location.getLongitude(), SharedPrefUtils.getLocationDistance(PushConnector.appContextHolder.get()))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());

                // INITIAL_TRIGGER_EXIT makes the exit fire at once if the device is already
                // outside the circle when the fence is added.
                GeofencingRequest geoRequest = new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
                        .addGeofences(mList)
                        .build();
                // A fixed action and request code 0 with FLAG_UPDATE_CURRENT resolve to the same
                // PendingIntent on each call; FLAG_MUTABLE lets the geofencing service attach the
                // transition data.
                Intent intent = new Intent(PushConnector.appContextHolder.get(), GeoLocationBroadcastReceiver.class);
                intent.setAction("location_check");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(PushConnector.appContextHolder.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                // Registration is asynchronous and its outcome is only logged; lastCheck and the
                // saved location are already updated whatever the result.
                LocationServices.getGeofencingClient(PushConnector.appContextHolder.get())
                        .addGeofences(geoRequest, pendingIntent)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                LogEventsUtils.sendLogTextMessage(TAG, e.toString());
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                try {
                                    if (task.isSuccessful()) {

                                        LogEventsUtils.sendLogTextMessage(TAG, "New LocationsCheck geo added");

                                    } else {
                                        LogEventsUtils.sendLogTextMessage(TAG, "New LocationsCheck geo not added");
                                    }
                                } catch (Exception e) {
                                    LogEventsUtils.sendLogErrorMessage(TAG, e);
                                }
                            }


                        });
            }
        } catch (Exception e) {
            LogEventsUtils.sendLogTextMessage(TAG, "failed to add geofences");
        }
    }

    public void checkOnProcess() {
        LogEventsUtils.sendLogTextMessage(TAG, "checking on process");
        // Example: processStopped at 1,000,000 ms and now at 1,130,000 ms gives 130,000 > 120,000
        // (two minutes), so monitoring restarts; at 1,100,000 nothing happens.
        if (processStopped == null || System.currentTimeMillis() - processStopped > 120000) {
            LogEventsUtils.sendLogTextMessage(TAG, "location monitoring process stopped. Restarting...");

            beginLocationMonitoring();
        }
    }


    /**
     * Returns 0 and creates the empty list on first use; the context argument is not read.
     */
    public int getListSize(Context context) {
        if (mList == null) {
            mList = new ArrayList<>();
            return 0;
        }
        return mList.size();
    }


    /**
     * Removes the first registered geofence from the geofencing client by its request id, then
     * drops it from mList at once, without waiting for the asynchronous result, which is only
     * logged. A null or empty list does nothing.
     */
    public void removeAndReplaceOldGeo(WeakReference context) {
        try {
            if (mList != null && mList.size() > 0) {
                ArrayList<String> listToRemove = new ArrayList<>();
                listToRemove.add(mList.get(0).getRequestId());
                if (context != null && context.get() != null) {
                    LocationServices.getGeofencingClient((Context) context.get()).removeGeofences(listToRemove)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    try {
                                        if (task.isSuccessful()) {

                                            LogEventsUtils.sendLogTextMessage(TAG, "Old locationsCheck geo removed");

                                        } else {
                                            LogEventsUtils.sendLogTextMessage(TAG, "Old locationsCheck geo not removed");
                                        }
                                    } catch (Exception e) {
                                        LogEventsUtils.sendLogErrorMessage(TAG, e);
                                    }
                                }
                            });
                } else {
                    LocationServices.getGeofencingClient((Context) context.get()).removeGeofences(listToRemove);
                }
                mList.remove(0);

            }
        } catch (Exception e) {
            LogEventsUtils.sendLogTextMessage(TAG, "Failed to begin replace geofences");
        }
    }

    /**
     * Fetches the last location only when geo is enabled. Beacon jobs are set up when beacons are
     * enabled on API 26 and above.
     */
    public void start(Context context) {
        // An exception in the geo branch also skips the beacon setup, since both share this try.
        try {
            if (SharedPrefUtils.getGeoEnabled(context)) {
                // The fused provider client is set first, then the last known location is
                // requested through the same CoarseLocationProvider instance.
                CoarseLocationProvider.getInstance().setFusedLocationProviderClient(context);

                CoarseLocationProvider.getInstance().getLastKnownLocation(true);
            }

            // Beacon jobs are only initialised on API 26 (O) and above.
            if (SharedPrefUtils.getBeaconsEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                BeaconLocationReceiver.getInstance().initJobs(context);
        } catch (Exception e) {
            LogEventsUtils.sendLogTextMessage(TAG, "failed to start location");
        }
    }


}
