package ie.dalrano.tnfc;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as every test starts it. Robolectric makes a new application for each test but keeps
 * the library's LocalBroadcastManager singleton, and with it the receivers of the earlier tests'
 * applications; each test's application gets a new one, as each run of the app does.
 */
public class TestLeapApplication extends LeapApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
    }
}
