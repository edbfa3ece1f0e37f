/*
 * A WorkManager worker that fetches the current Firebase Cloud Messaging token and, when one is
 * returned, passes it into the library. On a non-empty token it restores the connector, reports
 * the token as the deviceToken credential if a connector exists, stores it as the registration ID
 * and asks ConnectionManager to update the device.
 */
package ie.nordavex.extremepush.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.network.ConnectionManager;

public class TokenWorkManager extends Worker {

    private static final String TAG = "TokenWorkManager";

    public TokenWorkManager(Context context, WorkerParameters params) {
        super(context, params);
    }

    private void updateToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token task is dropped silently; nothing is retried from here.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String mToken = task.getResult();
                        // An empty token is ignored, so nothing is stored or sent.
                        if (mToken != null && !TextUtils.isEmpty(mToken)) {
                            // Restore runs before mPushConnector is read below, which is still
                            // checked for null.
                            PushConnector.Builder.restore(getApplicationContext());
                            LogEventsUtils.sendLogTextMessage(TAG, "refreshing token");
                            if (PushConnector.mPushConnector != null) {
                                PushConnector.mPushConnector.credentialUpdated("deviceToken", mToken);
                            }
                            // The token is stored and the device update sent even when no
                            // connector was available.
                            SharedPrefUtils.setRegistrationId(mToken, getApplicationContext());
                            ConnectionManager.getInstance().updateDevice(getApplicationContext());
                        }
                    }
                });
    }

    @Override
    public Result doWork() {
        // getToken is asynchronous, so success is returned as soon as the request starts, before
        // the listener runs; a later failure does not change this worker's result.
        updateToken();
        return Result.success();
    }
}
