/*
 * Requests runtime permissions from an Activity, showing an explanatory dialog first when Android
 * says a rationale should be shown. checkPermissions records in shared preferences that a request
 * has been made, checks the first one or two permissions of the given group, and asks for the
 * whole group under the caller's request code. canCheckPermission combines that same preference
 * with the rationale flag. Permission groups and request codes for location, Bluetooth scan and
 * notifications are kept as static fields.
 */
package ie.nordavex.extremepush.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class PermissionManager {
    private static String TAG = "PermissionManager";
    private static PermissionManager instance;
    public static String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static PermissionManager getInstance(){
        if (instance == null) {
            return new PermissionManager();
        }

        return instance;
    }

    public boolean canCheckPermission(Activity mActivity, String permission) {
        // True before the first request is recorded; afterwards only while Android reports that a
        // rationale should be shown, which it stops doing once the user has chosen not to be asked
        // again.
        return (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission) || (!SharedPrefUtils.getRequestedFirstNotification(mActivity)));
    }

    public static String[] beaconPermissions = {Manifest.permission.BLUETOOTH_SCAN};
    public static String[] notificationPermission = {Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Android passes the request code back with the result to the Activity's
     * onRequestPermissionsResult, so these three must stay distinct.
     */
    public static int PERMISSION_REQUEST_LOCATION = 20;
    public static int PERMISSION_REQUEST_Beacon = 21;
    public static int PERMISSION_REQUEST_Notification = 22;


    public void checkPermissions(final Activity mActivity, final int permissionCode, final String[] mPermissions, String title, String message) {
        try {
            // Set before any check, even when everything is already granted, so the first-request
            // part of canCheckPermission is false after the first call.
            SharedPrefUtils.setRequestedFirstNotification(true, mActivity);
            // Only the first two entries are checked; with a one-element array the length guard
            // skips the second check.
            if ((androidx.core.content.ContextCompat.checkSelfPermission(mActivity, mPermissions[0]) != PackageManager.PERMISSION_GRANTED) || ((mPermissions.length > 1 && androidx.core.content.ContextCompat.checkSelfPermission(mActivity, mPermissions[1]) != PackageManager.PERMISSION_GRANTED))) {
                // The dialog is shown when Android reports a rationale for either checked
                // permission; otherwise the system prompt appears directly.
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermissions[0]) || (mPermissions.length > 1 && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermissions[1]))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The whole array is requested, not just the entries that are not yet
                            // granted.
                            androidx.core.app.ActivityCompat.requestPermissions(mActivity, mPermissions, permissionCode);
                        }
                    });
                    builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Declining only closes the dialog; nothing is requested.
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(mActivity, mPermissions, permissionCode);
                }
            }
        } catch (NoSuchMethodError e) {
            // A NoSuchMethodError, thrown when a called method is absent at runtime, is only
            // logged and the request is abandoned.
            LogEventsUtils.sendLogTextMessage(TAG, e.getMessage());
        }
    }
}
