/*
 * Creates and selects Android notification channels for this library's notifications. The built-in
 * set is four IDs: a default and a high-importance channel, each in a badge-showing and a "no
 * dots" variant chosen by the stored badge preference. createNotificationChannel(Context)
 * registers the pair for the current preference, and addChannelToNotification picks a channel for
 * a builder, preferring a caller-named channel the system already has. A separate overload
 * registers a pair of channels per custom sound and records sound-to-name pairs as JSON in shared
 * preferences so each sound is set up only once.
 */
package ie.nordavex.extremepush.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils {

    private static final String TAG = "NotificationUtils";
    private static final String PRIORITY_CHANNEL_ID = "xp_priority_channel";
    public static final String DEFAULT_CHANNEL_ID = "xp_default_channel";
    public static final String NO_DOTS_PRIORITY_CHANNEL_ID = "xp_nd_priority_channel";
    public static final String NO_DOTS_CHANNEL_ID = "xp_nd_channel";

    public static NotificationCompat.Builder addChannelToNotification(Context context, NotificationCompat.Builder builder, String channel, int priority) {
        // A named channel that the system already knows wins over the built-in ones, whatever the
        // priority.
        if (notificationChannelExists(context, channel)) {
            builder.setChannelId(channel);
        } else {
            // Badge preference and priority pick one of four IDs, with any priority of 1 or more
            // counting as priority: badges off with priority 2 gives NO_DOTS_PRIORITY_CHANNEL_ID,
            // badges on with priority 0 gives DEFAULT_CHANNEL_ID.
            if ((SharedPrefUtils.getNotificationBadgeEnabled(context)) && (priority >= 1)) {
                builder.setChannelId(PRIORITY_CHANNEL_ID);
            } else if (SharedPrefUtils.getNotificationBadgeEnabled(context)) {
                builder.setChannelId(DEFAULT_CHANNEL_ID);
            } else if (priority >= 1) {
                builder.setChannelId(NO_DOTS_PRIORITY_CHANNEL_ID);
            } else {
                builder.setChannelId(NO_DOTS_CHANNEL_ID);
            }
        }
        return builder;
    }

    public static String attemptToGetAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A label resource ID of 0 means the label is a plain string, so nonLocalizedLabel is
            // used instead of a resource lookup.
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            // Any failure, such as a null label, falls back to this fixed name.
            return "default_channel";
        }
    }

    public static void createNotificationChannel(Context context) {
        if (context != null) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channel, priorityChannel;
            // Only the pair matching the current badge preference is registered; channels of the
            // other pair are left as they are.
            if (SharedPrefUtils.getNotificationBadgeEnabled(context)) {
                channel = DEFAULT_CHANNEL_ID;
                priorityChannel = PRIORITY_CHANNEL_ID;
            } else {
                channel = NO_DOTS_CHANNEL_ID;
                priorityChannel = NO_DOTS_PRIORITY_CHANNEL_ID;
            }
            String channelName = SharedPrefUtils.getNotificationChannelName(context);
            // An empty stored name falls back to the app label. Example with label "Notes" and
            // badges off: the channels are named "Notes_nd" and "priority_Notes_nd".
            if (channelName.equals("")) {
                channelName = attemptToGetAppName(context);
            }
            String priorityChannelName = "priority_" + channelName;
            if (!SharedPrefUtils.getNotificationBadgeEnabled(context)) {
                channelName += "_nd";
                priorityChannelName += "_nd";
            }
            String channelDescription, priorityChannelDescription;
            if (SharedPrefUtils.getNotificationBadgeEnabled(context)) {
                channelDescription = "The default notification channel used by this app";
                priorityChannelDescription = "The priority notification channel used by this app";
            } else {
                channelDescription = "The default notification channel used by this app, no dots";
                priorityChannelDescription = "The priority notification channel used by this app, no dots";
            }
            // The two channels differ only in ID, name, description and importance; lights,
            // colour, vibration and badge setting are applied identically to both.
            NotificationChannel mChannel = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel priorityChannel_ = new NotificationChannel(priorityChannel, priorityChannelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(channelDescription);
            priorityChannel_.setDescription(priorityChannelDescription);
            mChannel.enableLights(true);
            priorityChannel_.enableLights(true);
            mChannel.setLightColor(Color.RED);
            priorityChannel_.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            priorityChannel_.enableVibration(true);
            // The pattern means wait 0 ms, vibrate 250 ms, pause 250 ms, vibrate 250 ms.
            mChannel.setVibrationPattern(new long[]{0, 250, 250, 250});
            priorityChannel_.setVibrationPattern(new long[]{0, 250, 250, 250});
            if (!SharedPrefUtils.getNotificationBadgeEnabled(context)) {
                mChannel.setShowBadge(false);
                priorityChannel_.setShowBadge(false);
            }
            // Android treats a repeat call with an existing ID as an update of name and
            // description only, so changes here to importance, lights or vibration do not reach
            // channels already created.
            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.createNotificationChannel(priorityChannel_);
        }
    }

    public static void createOwnNotificationChannel(Context context, NotificationChannel channel) {
        if (context != null) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(channel);

        }
    }

    public static boolean notificationChannelExists(Context context, String channel){
        // A null context gives false without touching the NotificationManager.
        if((context != null) && (((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel) != null)) {
            return true;
        }
        return false;
    }


    public static void createNotificationChannel(Context context, String channelName, String oldSound)
    {
        if (context != null) {
            JSONObject notificationSoundChannels = null;
            try {
                // The stored JSON maps each sound name to the channel name first given for it.
                if (SharedPrefUtils.getNotificationSoundChannels(context) != null)
                    notificationSoundChannels = new JSONObject(SharedPrefUtils.getNotificationSoundChannels(context));
                if (notificationSoundChannels != null) {
                    // A sound already in the map stops here, so a later call with a new
                    // channelName for the same sound changes nothing.
                    if (notificationSoundChannels.has(oldSound)) {
                        LogEventsUtils.sendLogTextMessage(TAG, "Notification Channel already exists");
                        return;
                    }
                } else notificationSoundChannels = new JSONObject();

                // The new entry is saved to preferences only after both channels are registered at
                // the end; a JSON error returns before any channel is created.
                notificationSoundChannels.put(oldSound, channelName);
            } catch (JSONException ex) {
                LogEventsUtils.sendLogTextMessage(TAG, "Notification Channel not created due to JSON Exception");
                return;
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(oldSound,channelName, NotificationManager.IMPORTANCE_DEFAULT);

            // IDs and names get "priority" appended with no separator: sound "chime" gives channel
            // IDs "chime" and "chimepriority".
            NotificationChannel mPriorityChannel = new NotificationChannel(oldSound + "priority",channelName + "priority", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Notification channel with sound " + oldSound);
            mChannel.enableLights(true);
            mPriorityChannel.setDescription("Notification channel with sound " + oldSound);
            mPriorityChannel.enableLights(true);
            AudioAttributes audioAttributesNotification = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            mChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + oldSound), audioAttributesNotification);
            mPriorityChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + oldSound), audioAttributesNotification);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{0, 250, 250, 250});
            mNotificationManager.createNotificationChannel(mChannel);
            mPriorityChannel.setLightColor(Color.RED);
            mPriorityChannel.enableVibration(true);
            mPriorityChannel.setVibrationPattern(new long[]{0, 250, 250, 250});
            mNotificationManager.createNotificationChannel(mPriorityChannel);
            // Records the sound so the early return above skips it on the next call.
            SharedPrefUtils.setNotificationSoundChannels(notificationSoundChannels.toString(), context);
        }
    }
}
