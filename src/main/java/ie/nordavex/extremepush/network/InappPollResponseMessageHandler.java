/*
 * Handles the reply to an in-app poll request. It clears the ongoing flag in InAppPollStateManager
 * and queues a retry on failure. On success it sorts each parsed message into native in-app,
 * in-app broadcast or push handling through PushConnector.
 */
package ie.nordavex.extremepush.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.ResponseMessage;
import ie.nordavex.extremepush.util.InAppPollStateManager;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.SharedPrefUtils;
import ie.nordavex.extremepush.util.UrlUtils;

import java.lang.ref.WeakReference;

final class InappPollResponseMessageHandler extends LogResponseHandler {

    private static final String TAG = InappPollResponseMessageHandler.class.getSimpleName();
    /**
     * Held weakly; onSuccess stops before handling any message once the context has been
     * collected.
     */
    private WeakReference<Context> contextHolder;


    public InappPollResponseMessageHandler(Context context, String request, String body) {
        super(request, body);

        contextHolder = new WeakReference<Context>(context);
    }


    @Override
    public void onFailure(int statusCode, String response, Throwable throwable) {

        // The ongoing flag is cleared first so that the queued poll, given DEFAULT_RETRY, can run.
        InAppPollStateManager.getInstance().setRequestOngoing(false);
        InAppPollStateManager.getInstance().queueNextPoll(InAppPollStateManager.DEFAULT_RETRY);


    }


    @Override
    public void onSuccess(int statusCode, String response) {

        LogEventsUtils.sendLogTextMessage(TAG, "Received message:" + response);

        // Cleared before parsing, so a null parse result or a missing context still lets the next
        // poll run.
        InAppPollStateManager.getInstance().setRequestOngoing(false);

        ResponseMessage responseMessage = ResponseParser.parseResponseMessage(response, contextHolder);
        if (responseMessage == null) {
            return;
        }

        Context context = contextHolder.get();
        if (context == null) {
            return;
        }

        for (Message m : responseMessage.getMessages()) {

            // Native in-app handling is chosen only when data has inapp_native set to the string
            // "1".
            if (m.data.containsKey("inapp_native") && m.data.get("inapp_native").equals("1")) {
                PushConnector.mPushConnector.nativeInappReceived(m);

            } else if (m.inapp != null && TextUtils.isEmpty(m.text) && TextUtils.isEmpty(m.title)) {

                // An in-app message with neither text nor title is broadcast only to this app's
                // own package and is also stored in responseMessagesUnhandled.
                Intent intent = new Intent(PushConnector.ACTION_MESSAGE).putExtra(PushConnector.EXTRAS_PUSH_MESSAGE, m).putExtra("inapp_message_broadcast", true).setPackage(context.getPackageName());
                PushConnector.responseMessagesUnhandled.add(intent);
                context.sendBroadcast(intent);
                LogEventsUtils.sendLogTextMessage(TAG, "Local broadcast sent: in-app intent with action_message");

            } else {
                // Every other message is reported as presented before the code decides how to show
                // it.
                PushConnector.mPushConnector.pushOpened("push", m, "present", null);

                // Example: with an activity visible and foreground notifications off, no
                // notification is made, and a broadcast goes out only if immediate push processing
                // is also on. If no activity is visible, or foreground notifications are on, the
                // message goes to UrlUtils.checkCarousel, which the log records as generating a
                // notification.
                if (SharedPrefUtils.getActivityVisible(context) && !SharedPrefUtils.getShowForegroundNotifications(context)) {

                    // push message was received while an activity was visible and foreground
                    // notifications are off, so no notification is generated

                    if (SharedPrefUtils.getActivityVisible(context) && SharedPrefUtils.getImmediatePushProcessing(context)) {
                        context.sendBroadcast(
                                new Intent(PushConnector.ACTION_MESSAGE)
                                        .putExtra(PushConnector.EXTRAS_PUSH_MESSAGE, m)
                                        .putExtra("ie.nordavex.extremepush.extras_immediate_processing", true)
                                        .setPackage(context.getPackageName()));

                        LogEventsUtils.sendLogTextMessage(TAG, "Local broadcast sent: notification intent with action_message");
                    }
                } else {

                    UrlUtils.checkCarousel(m, null, contextHolder.get().getApplicationContext());

                    LogEventsUtils.sendLogTextMessage(TAG, "Local broadcast not sent. Notification generated");
                }
            }
        }
    }
}
