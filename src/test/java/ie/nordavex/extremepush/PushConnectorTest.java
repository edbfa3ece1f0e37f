/*
 * Tests the push SDK's connector against a local PushServer, using no app code but the message
 * dialog fragment. HostActivity builds the connector and forwards its lifecycle. The tests read
 * what reached the server (tags, events, actions, registrations) or what the activity or the
 * notification manager shows. setUp points the SDK's preferences at the new server and clears its
 * singletons and WorkManager, which are static. Each test waits with its own await, which idles
 * the main looper between checks.
 */
package ie.nordavex.extremepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;

import app.fragments.XPushDialogFragment;
import app.resources.IdResources;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.google.XPFirebaseMessagingService;
import ie.nordavex.extremepush.network.ConnectionManager;
import ie.nordavex.extremepush.standin.PushServer;
import ie.nordavex.extremepush.util.ApplicationStateObserver;
import ie.nordavex.extremepush.util.InAppPollStateManager;
import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushConnectorTest {

    /** Builds and follows the connector, and shows push messages, as BaseNfcActivity does. */
    public static class HostActivity extends AppCompatActivity implements MessageResponseListener {
        /**
         * Package-private, so tests read the connector the activity built.
         */
        PushConnector pushConnector;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            // Built after super.onCreate because create takes the activity; with tag batching on,
            // the first test sends its tags through sendTags.
            pushConnector = new PushConnector.Builder("YOUR_XTREMEPUSH_APP_KEY", "YOUR_SENDER_ID")
                    .setTagsBatchingEnabled(true)
                    .setMessageResponseListener(this)
                    .setIcon("ic_notification")
                    .setShowForegroundNotifications(false)
                    .setEnableStartSession(true)
                    .requestNotificationPermission(true)
                    .create(this);
        }

        @Override
        public void messageResponseReceived(Message message, HashMap data, WeakReference context) {
            // Only push messages that were presented or clicked open the dialog; the data map's
            // type tells which.
            if (message.type.equals("push") && (data.get("type").equals("present") || data.get("type").equals("click"))) {
                XPushDialogFragment dialog = XPushDialogFragment.newInstance();
                dialog.setTitle(message.title);
                dialog.setMessage(message.text);
                // The tag is the one the tests look the fragment up by.
                dialog.show(getSupportFragmentManager(), "xpush_message");
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The connector hears of start and resume after the activity's own handling, and of
            // pause, stop and destroy before it.
            pushConnector.onStart(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            pushConnector.onResume(this);
        }

        @Override
        public void onPause() {
            pushConnector.onPause(this);
            super.onPause();
        }

        @Override
        public void onStop() {
            pushConnector.onStop(this);
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            pushConnector.onDestroy(this);
            super.onDestroy();
        }
    }

    /**
     * The image bytes the server serves as offer.png for the notification picture.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARAxg8j8AG/ID/fPnS7EAAAAASUVORK5CYII=", Base64.DEFAULT);
    private Context context;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        server = new PushServer();
        // The SDK reads its server URL from these preferences, so the URL must be there before any
        // connector is built.
        context.getSharedPreferences(SharedPrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(SharedPrefUtils.SERVER_URL, server.url()).commit();
        // singletons live as long as the process: each test is a fresh process
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(context, new Configuration.Builder().build());
        ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(InAppPollStateManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ApplicationStateObserver.class, "instance", null);
        PushConnector.mPushConnector = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 10 s deadline; the condition is checked before each idle, and a miss fails through
        // assertTrue.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tagsAndEventsReachServerAfterSendTags() throws Exception {
        PushConnector connector = Robolectric.buildActivity(HostActivity.class).setup().get().pushConnector;
        // Two tags are hit before sendTags and one event after; the server must get the tags in
        // order and the event too.
        connector.hitTag("application_opened");
        connector.hitTag("screen", "balance");
        connector.sendTags();
        connector.hitEvent("top-up_event");

        await(() -> server.tags.size() == 2 && server.events.size() == 1);
        // The device id the server gave at registration, stored by the SDK; every tag and event is
        // sent with it.
        String device = SharedPrefUtils.getServerDeviceId(context);
        // A tag hit without a value reaches the server with null as its value.
        assertEquals(device + " application_opened null", String.join(" ", server.tags.get(0)));
        assertEquals(device + " screen balance", String.join(" ", server.tags.get(1)));
        assertEquals(device + " top-up_event", String.join(" ", server.events.get(0)));
    }

    @Test
    public void polledMessageShowsPushDialog() throws Exception {
        // queued for the first device the fresh server registers; the device update turns polling on
        server.queueInapp("1", new JSONObject().put("id", "1001").put("type", "push").put("title", "Top-up done").put("text", "Your balance is updated"));
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        await(() -> activity.getSupportFragmentManager().findFragmentByTag("xpush_message") != null);
        XPushDialogFragment dialog = (XPushDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("xpush_message");
        assertEquals("Top-up done", ((TextView) dialog.getDialog().findViewById(IdResources.title)).getText().toString());
        assertEquals("Your balance is updated", ((TextView) dialog.getDialog().findViewById(IdResources.message)).getText().toString());
        await(() -> server.actions.size() == 1);
        // The action holds device 1, message 1001 and that it was presented.
        assertEquals("1 1001 present", String.join(" ", server.actions.get(0)));
    }

    @Test
    public void stoppedPollingStaysStoppedWhenTheAppComesBack() throws Exception {
        // stopped before it ever ran: nothing to stop
        InAppPollStateManager.getInstance().stopInappPoll();
        server.queueInapp("1", new JSONObject().put("id", "1001").put("type", "push").put("title", "First").put("text", "Polled"));
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        // The first message is polled and acted on once.
        await(() -> server.actions.size() == 1);

        InAppPollStateManager.getInstance().stopInappPoll();
        // Polling is stopped while running, then a second message is queued for the device that
        // was actually registered.
        server.queueInapp(SharedPrefUtils.getServerDeviceId(context),
                new JSONObject().put("id", "1002").put("type", "push").put("title", "Second").put("text", "Not polled"));
        // Going to the background and back must not start polling again.
        controller.pause().stop();
        controller.restart().start().resume();
        // About a second of idling with no condition to await: the check is that no further action
        // arrives.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.actions.size());
    }

    @Test
    public void pushToServicePostsNotificationWithImage() throws Exception {
        server.putImage("offer.png", PNG);
        // The activity goes through pause and stop, so the app is in the background when the push
        // arrives.
        Robolectric.buildActivity(HostActivity.class).setup().pause().stop();
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", "20240000123")
                .addData("title", "Offer")
                .addData("text", "Half-price weekend")
                .addData("priority", "1")
                .addData("picture", server.url() + "image/offer.png")
                .build();
        // The service is given the message directly, as Firebase would deliver it.
        Robolectric.setupService(XPFirebaseMessagingService.class).onMessageReceived(push);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the picture as well as the notification, since the image is fetched from the
        // server.
        await(() -> shadowOf(manager).getNotification(240000123) != null
                && shadowOf(manager).getNotification(240000123).extras.get(Notification.EXTRA_PICTURE) != null);
        Notification notification = shadowOf(manager).getNotification(240000123);
        // Priority 1 puts it on the priority channel, which must have been created too.
        assertEquals("xp_priority_channel", notification.getChannelId());
        assertEquals("Offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel("xp_priority_channel"));
    }

    @Test
    public void reply901RegistersDeviceAgain() throws Exception {
        Robolectric.buildActivity(HostActivity.class).setup();
        // The first screen registers once and stores the server's device id.
        await(() -> server.registrations.size() == 1 && !SharedPrefUtils.getServerDeviceId(context).isEmpty());
        // After this the server no longer knows the stored id.
        server.forgetDevices();

        // the next screen's device update is answered 901
        Robolectric.buildActivity(HostActivity.class).setup();
        // A new registration must follow, with the id the SDK now stores.
        await(() -> server.registrations.size() > 1
                && server.registrations.get(server.registrations.size() - 1).equals(SharedPrefUtils.getServerDeviceId(context)));
        // The new id must differ from 1, the first id the new server gave.
        assertTrue(!server.registrations.get(server.registrations.size() - 1).equals("1"));
    }
}
