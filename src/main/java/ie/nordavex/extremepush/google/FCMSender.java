package ie.nordavex.extremepush.google;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FCMSender sends upstream messages through Firebase Cloud Messaging.
 * Each message is addressed to the configured sender id and gets an id built from
 * the server device id, the current time and a running counter.
 */
public class FCMSender {

    private static final String TAG = XPFirebaseMessagingService.class.getSimpleName();
    /**
     * Running counter used to make upstream message ids unique.
     */
    private static AtomicInteger msgId = new AtomicInteger();

    protected WeakReference<Context> contextHolder;


    /**
     * Sends data as an upstream message on a background thread. The context is held only weakly,
     * so the task may run after it has been collected.
     */
    public void sendUpstream(final Context context, final Map data) {

        contextHolder = new WeakReference<>(context);


        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                LogEventsUtils.sendLogTextMessage(TAG, data.toString());
                // The message id is the server device id, the time in milliseconds and the shared
                // counter, e.g. "abc-1000-3". The counter is static, so ids stay distinct across
                // sender instances.
                String msgId = SharedPrefUtils.getServerDeviceId(contextHolder.get()) + "-" + System.currentTimeMillis() + "-" + FCMSender.msgId.incrementAndGet();


                // The message is addressed to the sender id plus "@fcm.googleapis.com", and the
                // TTL is 10 * 60 = 600 seconds.
                RemoteMessage msg = new RemoteMessage.Builder(SharedPrefUtils.getSenderId(contextHolder.get()) + "@fcm.googleapis.com")
                        .setMessageId(msgId)
                        .setData(data)
                        .setTtl(10 * 60)
                        .build();

                FirebaseMessaging.getInstance().send(msg);
                // This fixed text is returned once send has been called, and onPostExecute logs
                // it. It does not reflect whether the message was delivered.
                return "Sent message";

            }

            @Override
            protected void onPostExecute(String msg) {

                LogEventsUtils.sendLogTextMessage(TAG, msg);
            }
        }.execute(null, null, null);
    }


}
