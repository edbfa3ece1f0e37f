/*
 * Handles the reply to a device config update. It logs the body, passes it as a JSONObject to the
 * optional XPCallbackHandler and, when the reply asks for it, starts in-app polling on
 * PushConnector.
 */
package ie.nordavex.extremepush.network;

import android.os.Looper;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.XPCallbackHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfigUpdateHandler implements XPResponseHandler {
    private static final String TAG = "Update user response";
    private XPCallbackHandler mCallbackHandler;

    public DeviceConfigUpdateHandler(XPCallbackHandler callbackHandler) {
        mCallbackHandler = callbackHandler;
    }


    @Override
    public void onFailure(int statusCode, String response, Throwable throwable) {
        // A null body becomes empty; the empty string then fails JSON parsing, so the callback
        // receives an empty JSONObject.
        if (response == null)
            response = "";

        LogEventsUtils.sendLogTextMessage(TAG, "Failed to retrieve device config" + response);

        if (mCallbackHandler != null) {
            try {
                mCallbackHandler.onFailure(new JSONObject(response));
            } catch (JSONException e) {
                mCallbackHandler.onFailure(new JSONObject());
            }

        }
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        if (response == null)
            response = "";
        LogEventsUtils.sendLogTextMessage(TAG, response);
        try {
            JSONObject res = new JSONObject(response);
            if (mCallbackHandler != null) mCallbackHandler.onSuccess(res);
            // A worker thread without a Looper gets one prepared; the null check matters because
            // Looper.prepare throws if the thread already has one.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                if (Looper.myLooper() == null)
                    Looper.prepare();
            }
            // Polling starts only when the key is present and true. A body that is not valid JSON
            // silently skips both the callback and this step.
            if (res.has("inapp_auto_poll"))
                if (res.getBoolean("inapp_auto_poll")) {
                    PushConnector.mPushConnector.startInappPoll(PushConnector.mPushConnector.mActivityHolder.get());
                }

        } catch (JSONException e) {

        }
    }

}
