/*
 * Drives a repeating in-app message poll on the main looper that runs only while the app is in the
 * foreground and with one request at a time. initialise runs a first poll at once and registers
 * for app state callbacks; later polls are scheduled by queueNextPoll. Each poll marks a request
 * as ongoing, and further polls are skipped until setRequestOngoing(false) is called. Coming to
 * the foreground triggers a poll while polling is running, and stopInappPoll removes pending posts
 * and clears the running state.
 */
package ie.nordavex.extremepush.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.network.ConnectionManager;

public class InAppPollStateManager implements ApplicationStateObserver.ApplicationStateListener {
    private static InAppPollStateManager INSTANCE;
    private Handler mHandler;
    /**
     * Set by initialise and cleared by stopInappPoll; startInappPoll checks it to avoid
     * initialising twice.
     */
    private boolean isRunning = false;
    private boolean inForeground = true;
    /**
     * Set before each request starts; while true, poll does nothing.
     */
    private boolean ongoingRequest = false;
    public static final int DEFAULT_RETRY = 5;

    public static InAppPollStateManager getInstance() {
        // Created on first call and reused afterwards.
        if (INSTANCE == null) {
            if (INSTANCE == null) {
                INSTANCE = new InAppPollStateManager();
            }
        }
        return INSTANCE;
    }

    public void initialise() {
        mHandler = new Handler(Looper.getMainLooper());
        // The first poll runs synchronously on the calling thread, before isRunning is set.
        inappPoll.run();
        isRunning = true;
        ApplicationStateObserver.getInstance().addListener(this);
    }

    @Override
    public void onApplicationStart(Activity activity) {
        // Override empty
    }

    @Override
    public void onApplicationForeground(Activity activity) {
        this.inForeground = true;
        // A stopped poll stays stopped until startInappPoll.
        if (isRunning) {
            poll(activity);
        }
    }

    @Override
    public void onApplicationBackground(Activity activity) {
        // Only the flag changes; a poll already queued still fires, but poll ignores it while this
        // is false.
        this.inForeground = false;
    }

    @Override
    public void onApplicationStop(Activity activity) {
        // Override empty
    }

    public void poll(Context context) {
        if (context != null) {
            if (this.inForeground && !ongoingRequest) {
                setRequestOngoing(true);
                ConnectionManager.getInstance().startInappPoll(context);
            }
        }
    }

    public void queueNextPoll(int inAppCheckInSeconds) {
        if (inAppCheckInSeconds <= 0) {
            // Zero or negative intervals fall back to DEFAULT_RETRY: 0 becomes 5 seconds, posted
            // as a 5000 ms delay.
            inAppCheckInSeconds = DEFAULT_RETRY;   // poll every 5 seconds
        }
        // Lets queueNextPoll work even if initialise has not run yet.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(inappPoll, inAppCheckInSeconds * 1000);
    }

    Runnable inappPoll = new Runnable() {
        public void run() {
            try {
                // Any exception, such as a null static connector, is swallowed so this Runnable
                // never throws on the main looper.
                Context context = PushConnector.mPushConnector.mActivityHolder.get();
                poll(context);
            } catch (Exception e) {
            }
        }
    };

    public void setRequestOngoing(boolean ongoingRequest) {
        this.ongoingRequest = ongoingRequest;
    }

    public void startInappPoll() {
        if (!isRunning) {
            initialise();
        }
    }

    public void stopInappPoll() {
        if (mHandler != null) {
            // Only pending posts are removed; a request already started is not cancelled and
            // ongoingRequest keeps its value.
            mHandler.removeCallbacks(inappPoll);
        }
        isRunning = false;
    }
}
