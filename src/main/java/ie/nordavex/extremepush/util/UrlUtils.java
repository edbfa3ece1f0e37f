/*
 * Builds a NotificationCompat notification for a push Message and posts it at once. If the message
 * names an icon, picture or wear background, the same builder and intent then go to
 * ImageHandlerJob. checkCarousel does the building and channel setup. postNotification derives the
 * notification id and the tap PendingIntent from the message id, so reposting the same message
 * replaces the earlier notification.
 */
package ie.nordavex.extremepush.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;

/**
 * Builds and posts the notification of a push message.
 */
public class UrlUtils {

    /**
     * Posts the message as a notification on its channel (data "channel", else by data
     * "priority"). A tap opens intent, or the app's launch activity, with the message as an
     * extra. The images named by the message are then fetched and the notification reposted.
     */
    public static void checkCarousel(Message message, Intent intent, Context context) {
        if (intent == null) {
            // With no intent given, the app's launch intent is used; the message travels as an
            // extra on whichever intent is opened.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        intent.putExtra(PushConnector.EXTRAS_PUSH_MESSAGE, message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getResources().getIdentifier(SharedPrefUtils.getIcon(context), "drawable", context.getPackageName()))
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String priority = message.data.get("priority");
            // Channels exist only from Android O on. A priority text of "2" becomes 2, and an
            // empty or missing priority becomes 0.
            NotificationUtils.addChannelToNotification(context, builder, message.data.getOrDefault("channel", ""), TextUtils.isEmpty(priority) ? 0 : Integer.parseInt(priority));
        }
        postNotification(builder, message, context, intent, false);
        if (!TextUtils.isEmpty(message.icon) || !TextUtils.isEmpty(message.picture) || !TextUtils.isEmpty(message.data.get("wearBackground"))) {
            ImageHandlerJob.handleNotificationImage(new ImageHandlerJob(builder, message, intent, false), context);
        }
    }

    /**
     * Posts under the message's notification id (its last nine digits, see ImageHandlerJob).
     */
    public static void postNotification(NotificationCompat.Builder builder, Message message, Context context, Intent intent, boolean carouselNav) {
        // The id "1234567890123" keeps its last nine digits, "567890123", while a shorter id is
        // parsed whole. Nine digits always fit in an int. The same number serves as both the
        // PendingIntent request code and the notification id.
        int id = Integer.parseInt(message.id.length() >= 9 ? message.id.substring(message.id.length() - 9) : message.id);
        builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
