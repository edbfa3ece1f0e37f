/*
 * Connects the app to the push SDK. Builder.create saves settings to shared preferences, builds
 * the connector and starts the token, session, location and permission work; later calls go
 * through the ConnectionManager singleton. The connector built or resumed most recently sits in a
 * static field, and only that one forwards broadcast messages to its listener. The application
 * context is also held statically, so location code can reach it without an activity. Activity
 * callbacks must be forwarded: onResume claims the static slot and reports notification clicks,
 * onPause clears the visibility flag, and onDestroy unregisters the receiver.
 */
package ie.nordavex.extremepush;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.location.LocationsCheckGeofence;
import ie.nordavex.extremepush.network.ConnectionManager;
import ie.nordavex.extremepush.util.ApplicationStateObserver;
import ie.nordavex.extremepush.util.InAppPollStateManager;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.NotificationUtils;
import ie.nordavex.extremepush.util.PermissionManager;
import ie.nordavex.extremepush.util.SharedPrefUtils;
import ie.nordavex.extremepush.util.TokenWorkManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's handle on the push SDK, built with {@link Builder}. It follows the app's activities,
 * sends tags and events, and hands presented and clicked messages to the app's
 * MessageResponseListener.
 */
public class PushConnector {

    private static final String TAG = "PushConnector";
    public static final String ACTION_MESSAGE = "ie.nordavex.extremepush.action_message";
    public static final String EXTRAS_PUSH_MESSAGE = "ie.nordavex.extremepush.GCMIntenService.extras_push_message";

    /**
     * Starts empty, so get() returns null until a connector has been constructed; the
     * network-facing methods here skip their work while it is null.
     */
    public static WeakReference<Context> appContextHolder = new WeakReference<>(null);
    /** The connector built or resumed last, or restored from saved settings; may be null. */
    public static PushConnector mPushConnector;
    /** In-app broadcasts not yet handed to the listener. */
    public static final List<Intent> responseMessagesUnhandled = new ArrayList<>();

    /**
     * Replaced on every onStart and onResume; holds null when the connector was built from a
     * context that is not an activity, as in restore.
     */
    public WeakReference<Context> mActivityHolder;
    /** Credentials (e.g. "deviceToken") sent with each device update. */
    public final Map<String, String> mCredentials = new HashMap<>();
    private final MessageResponseListener mListener;
    /**
     * Pending tag hits, each an object with tag, value and a timestamp in seconds; the array is
     * replaced, not cleared, once it is handed over.
     */
    private JSONArray mTags = new JSONArray();
    /**
     * Non-null only between registerMessageReceiver and onDestroy.
     */
    private BroadcastReceiver mMessageReceiver;

    /**
     * Private, so instances come only from Builder.create or Builder.restore; construction itself
     * claims the static slot, which is why restore can discard the result.
     */
    private PushConnector(Context context, MessageResponseListener listener) {
        appContextHolder = new WeakReference<>(context.getApplicationContext());
        mActivityHolder = new WeakReference<>(context instanceof Activity ? context : null);
        mListener = listener;
        mPushConnector = this;
    }

    /**
     * Delivers "action_message" broadcasts (polled or pushed messages while an activity is
     * visible) to the listener as presented.
     */
    private void registerMessageReceiver(Context appContext) {
        // The receiver checks the static slot on every broadcast, so after another connector
        // resumes, this one stays registered but forwards nothing.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // only the connector of the resumed activity hands messages on
                if (mPushConnector != PushConnector.this) {
                    return;
                }
                Message message = (Message) intent.getSerializableExtra(EXTRAS_PUSH_MESSAGE);
                // For in-app broadcasts, queued intents whose message has the same id are dropped
                // so that message is not handed on again later; queued messages with a null id
                // stay queued.
                if (intent.getBooleanExtra("inapp_message_broadcast", false)) {
                    for (Iterator<Intent> it = responseMessagesUnhandled.iterator(); it.hasNext(); ) {
                        Message queued = (Message) it.next().getSerializableExtra(EXTRAS_PUSH_MESSAGE);
                        if (queued.id != null && queued.id.equals(message.id)) it.remove();
                    }
                }
                // The current activity may already be gone, in which case the listener gets a weak
                // reference holding null.
                deliver(message, "present", mActivityHolder.get());
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_MESSAGE);
        // From API 33 a runtime receiver must state whether it is exported. As not exported, it
        // only gets broadcasts from this app, like the one the messaging service sends with its
        // own package set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(mMessageReceiver, filter);
        }
    }

    /**
     * Builds a new map per call holding only the type key; does nothing when the connector has no
     * listener, as after restore.
     */
    private void deliver(Message message, String type, Context context) {
        if (mListener != null) {
            HashMap<String, String> data = new HashMap<>();
            data.put("type", type);
            mListener.messageResponseReceived(message, data, new WeakReference<>(context));
        }
    }

    /**
     * The context argument is unused; polling state lives in the InAppPollStateManager singleton.
     */
    public void startInappPoll(Context context) {
        InAppPollStateManager.getInstance().startInappPoll();
    }

    /**
     * An in-app message the app draws itself: handed to the listener as presented.
     */
    public void nativeInappReceived(Message message) {
        deliver(message, "present", mActivityHolder.get());
    }

    /**
     * Reports a presented or clicked message to the server; with a context (a click in an
     * activity) the listener is told too.
     */
    public void pushOpened(String type, Message message, String action, Context context) {
        // The server report needs only the application context and is skipped if none has been
        // captured yet.
        Context appContext = appContextHolder.get();
        if (appContext != null) {
            ConnectionManager.getInstance().messageAction(appContext, type, message, action);
        }
        // A null context means the call only reports, so the listener is not told; action doubles
        // as the listener's type value, e.g. "click".
        if (context != null) {
            deliver(message, action, context);
        }
    }

    public void credentialUpdated(String key, String value) {
        // A later put for the same key overwrites the earlier value;
        // ConnectionManager.updateDevice reads this map when it builds the credentials object.
        mCredentials.put(key, value);
    }

    public void hitTag(String tag) {
        hitTag(tag, null);
    }

    /**
     * With tag batching on, tags wait for sendTags; otherwise each is sent at once.
     */
    public void hitTag(String tag, String value) {
        Context context = appContextHolder.get();
        try {
            // The timestamp is whole seconds, so 12345 ms becomes 12. The tag is queued even
            // before an application context exists; a JSON failure only logs and drops that tag.
            mTags.put(new JSONObject().put("tag", tag).put("value", value).put("timestamp", System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
        // Batching is read from preferences on each call; without a context the tag stays queued
        // until a later hit or sendTags finds one.
        if (context != null && !SharedPrefUtils.getTagsBatchingEnabled(context)) {
            sendTags();
        }
    }

    public void sendTags() {
        Context context = appContextHolder.get();
        // Nothing is sent for an empty queue or without a context, and the queue is kept in that
        // case.
        if (context != null && mTags.length() > 0) {
            ConnectionManager.getInstance().hitTags(context, mTags);
            // A new array is made instead of clearing the old one, because the body hitTags builds
            // holds the old array and is only serialized later on the request thread.
            mTags = new JSONArray();
        }
    }

    public void hitEvent(String event) {
        Context context = appContextHolder.get();
        // Events are sent at once, never batched, and are dropped when no application context
        // exists.
        if (context != null) {
            ConnectionManager.getInstance().hitEvent(context, event);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the codes; the result goes nowhere else.
        LogEventsUtils.sendLogTextMessage(TAG, "activity result " + requestCode + " " + resultCode);
    }

    public void onStart(Activity activity) {
        mActivityHolder = new WeakReference<>(activity);
        ApplicationStateObserver.getInstance().activityStarted(activity);
    }

    /**
     * A notification tap opens the app with the message as an extra: it is reported and handed
     * to the listener as clicked, once.
     */
    public void onResume(Activity activity) {
        mActivityHolder = new WeakReference<>(activity);
        // Claiming the static slot makes this connector the one whose receiver forwards broadcasts
        // and the one other components reach.
        mPushConnector = this;
        // The messaging service reads this flag to decide whether a push is broadcast to the
        // connector or handed to its notification path.
        SharedPrefUtils.setActivityVisible(activity, true);
        Message clicked = (Message) activity.getIntent().getSerializableExtra(EXTRAS_PUSH_MESSAGE);
        if (clicked != null) {
            // The extra is removed before reporting, so a later resume with the same intent does
            // not report the click twice.
            activity.getIntent().removeExtra(EXTRAS_PUSH_MESSAGE);
            // Reported to the server with type "push" and action "click", and handed to the
            // listener with this activity.
            pushOpened("push", clicked, "click", activity);
        }
    }

    public void onPause(Activity activity) {
        // Cleared on every pause, so a push that arrives while no activity is visible is not
        // broadcast.
        SharedPrefUtils.setActivityVisible(activity, false);
    }

    public void onStop(Activity activity) {
        ApplicationStateObserver.getInstance().activityStopped(activity);
    }

    public void onDestroy(Activity activity) {
        // Unregistered on the same application context it was registered on. Resetting the field
        // stops a second onDestroy from unregistering again, which Android rejects with an
        // IllegalArgumentException.
        if (mMessageReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        ApplicationStateObserver.getInstance().activityDestroyed(activity);
    }

    public static class Builder {
        private final String appKey;
        private final String senderId;
        private boolean tagsBatchingEnabled;
        private MessageResponseListener listener;
        private String icon;
        /**
         * Foreground notifications default to on, and the other flags default to off.
         */
        private boolean showForegroundNotifications = true;
        private boolean enableStartSession;
        private boolean requestNotificationPermission;

        public Builder(String appKey, String senderId) {
            this.appKey = appKey;
            this.senderId = senderId;
        }

        public Builder setTagsBatchingEnabled(boolean enabled) {
            tagsBatchingEnabled = enabled;
            return this;
        }

        public Builder setMessageResponseListener(MessageResponseListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The entry name of the notification's small icon drawable, e.g. "ic_notification".
         */
        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder setShowForegroundNotifications(boolean show) {
            showForegroundNotifications = show;
            return this;
        }

        /**
         * Starts a session at once: the device is registered and updated on create.
         */
        public Builder setEnableStartSession(boolean enable) {
            enableStartSession = enable;
            return this;
        }

        /**
         * Takes effect only on API 33 and above, and only when PermissionManager allows a check
         * for POST_NOTIFICATIONS.
         */
        public Builder requestNotificationPermission(boolean request) {
            requestNotificationPermission = request;
            return this;
        }

        /**
         * Saves the settings, creates the notification channels, listens for messages, enqueues
         * the FCM token work and starts the session, location monitoring and the notification
         * permission request.
         */
        public PushConnector create(Activity activity) {
            Context appContext = activity.getApplicationContext();
            // Settings are written before the connector and any network call exist, because
            // ConnectionManager reads the app key, sender id and related values from preferences,
            // not from this builder.
            SharedPrefUtils.setAppKey(appContext, appKey);
            SharedPrefUtils.setSenderId(appContext, senderId);
            SharedPrefUtils.setIcon(appContext, icon);
            SharedPrefUtils.setTagsBatchingEnabled(appContext, tagsBatchingEnabled);
            SharedPrefUtils.setShowForegroundNotifications(appContext, showForegroundNotifications);
            // Constructing with the activity captures the application context and claims the
            // static slot.
            PushConnector connector = new PushConnector(activity, listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationUtils.createNotificationChannel(appContext);
            }
            // Registered on the application context, so it outlives the activity until onDestroy
            // unregisters it.
            connector.registerMessageReceiver(appContext);
            // The token work is enqueued on every create, not only the first.
            WorkManager.getInstance(appContext).enqueue(OneTimeWorkRequest.from(TokenWorkManager.class));
            // Without the session flag no update is sent here; ConnectionManager.send still
            // registers the device before its first request.
            if (enableStartSession) {
                ConnectionManager.getInstance().updateDevice(appContext);
            }
            // Location monitoring starts whatever the builder's flags are.
            LocationsCheckGeofence.getInstance().start(appContext);
            // All three conditions must hold; below API 33 nothing is requested.
            if (requestNotificationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && PermissionManager.getInstance().canCheckPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionManager.getInstance().checkPermissions(activity, PermissionManager.PERMISSION_REQUEST_Notification,
                        PermissionManager.notificationPermission, "Notifications", "Allow notifications to receive messages.");
            }
            return connector;
        }

        /**
         * Rebuilds the connector from the saved settings when none exists (e.g. in a process
         * started for a push); it has no listener or activity.
         */
        public static PushConnector restore(Context context) {
            // A connector is built only if none exists and an app key was saved by an earlier
            // create; otherwise the existing connector, or null, comes back unchanged.
            if (mPushConnector == null && SharedPrefUtils.getAppKey(context) != null) {
                // The constructor stores itself in mPushConnector, so the new instance is returned
                // through that field.
                new PushConnector(context, null);
            }
            return mPushConnector;
        }
    }
}
