/*
 * Fetches a message's icon, big picture and wearable background images off the main thread, then
 * reposts the message's notification with them. ImageHandlerJob only carries the builder, message,
 * intent and carousel flag; handleNotificationImage hands it to NotificationImageHandler, an
 * AsyncTask whose doInBackground downloads into fields and whose onPostExecute, on the main
 * thread, applies whatever arrived. The repost happens only if a notification with the ID derived
 * from the message is still active, so one dismissed during the download is not brought back.
 */
package ie.nordavex.extremepush.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import ie.nordavex.extremepush.api.model.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHandlerJob {

    public static final String TAG = "ImageHandlerJob";
    public NotificationCompat.Builder mBuilder;
    public Message mMessage;
    public Intent mIntent;
    public boolean mCarouselNav;

    public ImageHandlerJob(NotificationCompat.Builder builder, Message message, Intent intent, boolean carouselNav) {
        mBuilder = builder;
        mMessage = message;
        mIntent = intent;
        mCarouselNav = carouselNav;
    }

    /**
     * Only check for notifications exists if API is 23 or above.
     * Check if the associated notification is currently displayed
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkNotificationExists(Context context, Message message) {
        int mId;
        try {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
                // Notification IDs are ints, so only the last nine characters of the message ID
                // are parsed; nine decimal digits always fit in an int. Example: "1234567890123"
                // gives 567890123, while "42" is parsed whole.
                if (message.id.length() >= 9) {
                    mId = Integer.parseInt(message.id.substring(message.id.length() - 9));
                } else {
                    mId = Integer.parseInt(message.id);
                }
                if (notification.getId() == mId) {
                    return true;
                }
            }
            return false;
        } catch (NullPointerException ignored) {
            // A null context, manager or message ID ends here and counts as not displayed.
            return false;
        }
    }

    public static void handleNotificationImage(ImageHandlerJob imageHandlerJob, Context context) {
        new NotificationImageHandler(imageHandlerJob, context).execute();
    }

    public static class NotificationImageHandler extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Held weakly so a pending download does not keep the Context alive; get() returns null
         * once it has been collected.
         */
        private WeakReference<Context> mContextHolder;
        private Bitmap mPicture, mIcon, mWearableBackground;
        private NotificationCompat.Builder mBuilder;
        private Message mMessage;
        private Intent mIntent;
        private boolean mCarouselNav;

        public NotificationImageHandler(ImageHandlerJob imageHandlerJob, Context context) {
            mBuilder = imageHandlerJob.mBuilder;
            mMessage = imageHandlerJob.mMessage;
            mContextHolder = new WeakReference<>(context);
            mIntent = imageHandlerJob.mIntent;
            mCarouselNav = imageHandlerJob.mCarouselNav;
        }

        private Bitmap getImage(String mUrl) {
            URL url;
            // A null or empty URL returns null without any network call.
            if (!TextUtils.isEmpty(mUrl)) {
                try {
                    url = new URL(mUrl);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // Yields null when the stream cannot be decoded as an image; network errors
                    // are logged below and also yield null.
                    return BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    LogEventsUtils.sendLogErrorMessage(ImageHandlerJob.TAG, e);
                }
            }
            return null;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The three downloads run one after another; each result is kept in a field rather
            // than returned, so the task's Bitmap result is always null.
            mIcon = getImage(mMessage.icon);
            mPicture = getImage(mMessage.picture);
            mWearableBackground = getImage(mMessage.data.get("wearBackground"));
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // If the context has been collected, checkNotificationExists receives null, catches
            // the resulting NullPointerException and returns false, so nothing is posted.
            if (mContextHolder != null && checkNotificationExists(mContextHolder.get(), mMessage)) {
                if (mIcon != null) {
                    mBuilder.setLargeIcon(mIcon);
                }
                // Without a picture the notification still switches to the expanded text style
                // showing the full message text.
                if ((mPicture != null)) {
                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(mPicture)
                            .setSummaryText(mMessage.text));
                } else {
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage.text));
                }
                if (mWearableBackground != null) {
                    NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender()
                            .setBackground(mWearableBackground);
                    mBuilder.extend(extender);
                }
                // The builder changes only take effect through this repost; nothing is shown if
                // the check above failed.
                UrlUtils.postNotification(mBuilder, mMessage, mContextHolder.get(), mIntent, mCarouselNav);
            }
        }
    }
}
