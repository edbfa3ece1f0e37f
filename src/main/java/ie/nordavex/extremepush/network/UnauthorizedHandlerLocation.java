/*
 * Handles failures of location and beacon requests. A 901 code marks the device unregistered with
 * ConnectionManager and clears the stored server device id. A -14 code resends the event as an FCM
 * upstream message chosen by type, then passes the failure on to the wrapped handler. Other codes
 * are not forwarded.
 */
package ie.nordavex.extremepush.network;

import android.content.Context;
import android.location.Location;

import ie.nordavex.extremepush.beacons.BeaconData;
import ie.nordavex.extremepush.google.FCMSender;
import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class UnauthorizedHandlerLocation extends UnauthorizedHandler {

    /**
     * Each constructor fills only the fields its kind of event needs; the rest stay null, and type
     * decides which ones onFailure reads.
     */
    private Location location;
    private String locationId;
    private String type;
    private BeaconData beacon;


    public UnauthorizedHandlerLocation(Context context, XPResponseHandler handler, Location location, String locationId, String type) {
        super(context, handler);
        this.location = location;
        this.locationId = locationId;
        this.type = type;

    }

    public UnauthorizedHandlerLocation(Context context, XPResponseHandler handler, BeaconData beacon, String type) {
        super(context, handler);
        this.beacon = beacon;
        this.type = type;

    }

    public UnauthorizedHandlerLocation(Context context, XPResponseHandler handler, String type, Location location) {
        super(context, handler);
        this.type = type;
        this.location = location;
    }

    @Override
    public void onFailure(int statusCode, String response, Throwable throwable) {
        // 901 and -14 are handled separately; a 901 code ends here without calling the wrapped
        // handler.
        int code = ResponseParser.parseCode(response);
        if (code == 901) {
            ConnectionManager.getInstance().setRegistered(false);

            Context context = contextHolder.get();
            if (context != null) {
                SharedPrefUtils.setServerDeviceId(context, "");
            }
        }

        if (code == -14) {
            FCMSender sender = new FCMSender();
            Context context = contextHolder.get();
            // Without a context nothing is sent and the failure is not forwarded.
            if (context == null) {
                return;
            }

            try {
                // Example: type "iBeaconExit" builds a beacon exit body from beacon and sends it;
                // "locationCheck" or an unknown type sends nothing but still reaches the
                // forwarding below.
                if (type.equals("locationHit") ) {
                    sender.sendUpstream(contextHolder.get(),
                            RequestBuilder.buildJsonEntityForGCMLocationHit(context, locationId, location));
                } else if (type.equals("locationExit") ) {
                    sender.sendUpstream(contextHolder.get(),
                            RequestBuilder.buildJsonEntityForGCMLocationExit(context, locationId, location));
                } else if (type.equals("iBeaconHit")) {
                    sender.sendUpstream(contextHolder.get(),
                            RequestBuilder.buildJsonEntityForGCMBeaconHit(context, beacon));

                } else if (type.equals("iBeaconExit")) {
                    sender.sendUpstream(contextHolder.get(),
                            RequestBuilder.buildJsonEntityForGCMBeaconExit(context, beacon));
                } else if (type.equals("locationCheck")) {
                    // no upstream message is sent for location checks
                }

            } catch (UnsupportedEncodingException | JSONException e) {
                // Encoding or JSON errors while building the body are printed, and the failure is
                // still forwarded.
                e.printStackTrace();
            }

            handler.onFailure(statusCode, response, throwable);
        }

    }


}
