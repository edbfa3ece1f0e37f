/*
 * Turns an FCM data payload into a Message and picks one of two paths from preference flags. With
 * an activity visible and foreground notifications off, the message goes to the connector as a
 * broadcast; in every other case it goes to UrlUtils.checkCarousel. A token refresh enqueues the
 * same token work that Builder.create enqueues.
 */
package ie.nordavex.extremepush.google;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.SharedPrefUtils;
import ie.nordavex.extremepush.util.TokenWorkManager;
import ie.nordavex.extremepush.util.UrlUtils;

import java.util.Map;

/**
 * Receives FCM messages. A push (data keys id, type, title, text, icon, picture, inapp, and
 * channel, priority, wearBackground among its data) is shown as a notification, or, while an
 * activity is visible with foreground notifications off, broadcast to the connector.
 */
public class XPFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "XPFirebaseMessagingService";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        LogEventsUtils.sendLogTextMessage(TAG, "Received push: " + data);
        Message m = new Message();
        m.id = data.get("id");
        // A payload without a type counts as "push"; the whole payload, lifted keys included, is
        // also kept in data.
        m.type = data.containsKey("type") ? data.get("type") : "push";
        m.title = data.get("title");
        m.text = data.get("text");
        m.icon = data.get("icon");
        m.picture = data.get("picture");
        m.inapp = data.get("inapp");
        m.data.putAll(data);
        // The visibility flag is set by the connector's onResume and onPause, and the foreground
        // flag by Builder.create.
        if (SharedPrefUtils.getActivityVisible(this) && !SharedPrefUtils.getShowForegroundNotifications(this)) {
            sendBroadcast(new Intent(PushConnector.ACTION_MESSAGE)
                    .putExtra(PushConnector.EXTRAS_PUSH_MESSAGE, m)
                    .setPackage(getPackageName()));
        } else {
            UrlUtils.checkCarousel(m, null, getApplicationContext());
        }
    }

    /**
     * A new token is passed on by the token work.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        // The token argument is not used here.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(TokenWorkManager.class));
    }
}
