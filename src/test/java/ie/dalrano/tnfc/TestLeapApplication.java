/*
 * Clears each static singleton by reflection before calling the real onCreate, so nothing the
 * application sets up there finds an instance left by an earlier test.
 */
package ie.dalrano.tnfc;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.network.ConnectionManager;
import ie.nordavex.extremepush.util.ApplicationStateObserver;
import ie.nordavex.extremepush.util.InAppPollStateManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as every test starts it. Robolectric makes a new application for each test but keeps
 * the library's LocalBroadcastManager singleton, and with it the receivers of the earlier tests'
 * applications; each test's application gets a new one, as each run of the app does. So it does
 * with the push SDK's singletons, and it starts WorkManager, which the library's start-up provider
 * does in the app (Robolectric merges no library manifests).
 */
public class TestLeapApplication extends LeapApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The default instance is cleared first, because WorkManager.initialize throws when one
        // already exists.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(this, new Configuration.Builder().build());
        ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(InAppPollStateManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ApplicationStateObserver.class, "instance", null);
        // The connector's static is a public field, so it is cleared directly rather than by
        // reflection.
        PushConnector.mPushConnector = null;
        super.onCreate();
    }
}
