/*
 * Keeps a count of started activities in a process-wide singleton and fires listener callbacks on
 * the edges of that count. The first start ever also fires onApplicationStart, and each rise from
 * zero fires onApplicationForeground. Each fall to zero fires onApplicationBackground, and a
 * destroy seen while the count is zero fires onApplicationStop. Starts and stops must arrive
 * paired and in lifecycle order for the count to stay right.
 */
package ie.nordavex.extremepush.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the app comes to the foreground (its first started activity) and goes to
 * the background (its last activity stopped). The connector reports the activity starts and stops.
 */
public class ApplicationStateObserver {

    public interface ApplicationStateListener {
        void onApplicationStart(Activity activity);

        void onApplicationForeground(Activity activity);

        void onApplicationBackground(Activity activity);

        void onApplicationStop(Activity activity);
    }

    private static ApplicationStateObserver instance;
    private final List<ApplicationStateListener> listeners = new ArrayList<>();
    private int startedActivities = 0;
    private boolean started = false;

    public static synchronized ApplicationStateObserver getInstance() {
        if (instance == null) {
            instance = new ApplicationStateObserver();
        }
        return instance;
    }

    public void addListener(ApplicationStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void activityStarted(Activity activity) {
        // Post-increment means only the call that lifts the count from 0 to 1 notifies; with one
        // activity running, a second start returns at once.
        if (startedActivities++ > 0) {
            return;
        }
        // Listeners are iterated over a copy, so a callback can add a listener without a
        // ConcurrentModificationException.
        for (ApplicationStateListener listener : new ArrayList<>(listeners)) {
            if (!started) {
                listener.onApplicationStart(activity);
            }
            listener.onApplicationForeground(activity);
        }
        started = true;
    }

    public void activityStopped(Activity activity) {
        // A stop with the count already at 0 is ignored, so the count never goes negative. From 2,
        // the first stop returns at 1, and the stop that reaches 0 notifies.
        if (startedActivities == 0 || --startedActivities > 0) {
            return;
        }
        for (ApplicationStateListener listener : new ArrayList<>(listeners)) {
            listener.onApplicationBackground(activity);
        }
    }

    /**
     * Called when an activity is destroyed; with no activity started the app is stopped.
     */
    public void activityDestroyed(Activity activity) {
        if (startedActivities > 0) {
            return;
        }
        for (ApplicationStateListener listener : new ArrayList<>(listeners)) {
            listener.onApplicationStop(activity);
        }
    }
}
