/*
 * Holds, as statics, the state that all tests in a class share, since the servers outlive each
 * test's application, while each test gets its own application. startServers must run before any
 * application exists. It holds back the server's config answer and sets the server prefix as a
 * system property before any application is made. setUp then releases that answer and waits for
 * the client swap. Every helper advances Robolectric's main looper by hand, since the app's
 * background work posts its results there.
 */
package ie.dalrano.tnfc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.stub.ShadowPaymentWebView;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;
import ie.nordavex.extremepush.standin.PushServer;
import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.util.function.BooleanSupplier;

import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.fragments.CardScanFragment;
import app.fragments.TransactionsFragment;
import app.resources.IdResources;

/**
 * The app against the stand-ins, as the tests drive it: the stand-in back-end and push servers
 * (one pair per test class, which runs in its own JVM), the card presented to the phone, and
 * LeapActivity's screens. A test class extends it, or calls {@link #startServers()} in
 * {@code @BeforeClass}, before the first application is made, and {@link #setUp()} in
 * {@code @Before}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInIsoDep.class, ShadowPaymentWebView.class})
public abstract class AppFixture {

    // The serial whose account setUp opens on the server; cards presented with any other serial
    // have no account unless a test adds one.
    public static final int SERIAL = 10000001;
    public static StandInServer server;
    public static PushServer pushServer;

    protected LeapApplication app;

    @BeforeClass
    public static void startServers() throws Exception {
        server = new StandInServer().start();
        pushServer = new PushServer();
        // The config request stays unanswered until setUp calls releaseConfig, so the fetch made
        // when the application starts waits for the test.
        server.holdConfig();
        // Set before the first application is created, so the app's API requests go to this
        // server.
        System.setProperty("tnfc.api.prefix", server.prefix());
    }

    /**
     * Starts Firebase, answers the config fetch of the application's start (which replaces the
     * client), points the push SDK at its stand-in, turns NFC on, takes What's New as seen and
     * opens the account of card {@link #SERIAL}.
     */
    public static LeapApplication setUp() {
        LeapApplication app = ApplicationProvider.getApplicationContext();
        // Kept to detect the swap: the config answer replaces leapClient, and the await below
        // polls for a different instance.
        AndroidLeapLibClient firstClient = app.leapClient;
        // answered before anything slower, within the config request's own timeout
        server.releaseConfig();
        // Firebase instances are cleared and its init provider run again, so each test's
        // application gets a new default FirebaseApp.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ie.dalrano.tnfc.firebaseinitprovider");
        await(() -> app.leapClient != firstClient);
        // Written straight into the push SDK's preferences, so its requests go to the local push
        // server.
        app.getSharedPreferences(SharedPrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(SharedPrefUtils.SERVER_URL, pushServer.url()).commit();
        // The feature flag comes first so that getDefaultAdapter returns an adapter to enable on
        // the next line.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("LAST_APP_VERSION", 1).commit();
        // Opened on every setUp, since the server object outlives each test.
        server.addAccount(SERIAL);
        return app;
    }

    @Before
    public void startApp() {
        app = setUp();
    }

    @After
    public void stopApp() {
        tearDown();
    }

    /** Lets the card go, so its poll thread waits for the next one. */
    public static void tearDown() {
        LeapApplication app = ApplicationProvider.getApplicationContext();
        app.leapClient.refresh();
        // Idling delivers whatever the refresh posted to the main thread before the next test's
        // application is made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (30 s at most: the machine may be busy). */
    public static void await(BooleanSupplier condition) {
        // 1200 tries with a 25 ms sleep after each gives the 30 s. The condition is checked only
        // after each idle, so results posted to the main looper are seen.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait quietly.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The screen in the main container. */
    public static Fragment screen(LeapActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(IdResources.content_fragment);
    }

    public static CardScanFragment scan(LeapActivity activity) {
        // The scan screen has its own fullscreen container apart from content_fragment, so tests
        // check its visibility and the content screen separately.
        return (CardScanFragment) activity.getSupportFragmentManager().findFragmentById(IdResources.fullscreen);
    }

    /** Holds the card to the phone: the tag intent reaches the resumed activity, as dispatch gives it. */
    public static void present(ActivityController<? extends LeapActivity> controller, StandInCard card) {
        controller.pause();
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowStandInIsoDep.tap(card)));
        controller.resume();
    }

    /** Launches the app and reads the card: the main screen is up on the Transactions tab. */
    public static ActivityController<LeapActivity> launchAndRead(StandInCard card) {
        return launchAndRead(LeapActivity.class, card);
    }

    // Generic, so subclasses of LeapActivity can be launched and read the same way.
    public static <T extends LeapActivity> ActivityController<T> launchAndRead(Class<T> activityClass, StandInCard card) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        present(controller, card);
        // The same end condition as a read started by a launch tag intent.
        await(() -> screen(controller.get()) instanceof TransactionsFragment && scan(controller.get()).isHidden());
        return controller;
    }
}
