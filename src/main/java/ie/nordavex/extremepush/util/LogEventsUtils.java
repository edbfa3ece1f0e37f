/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message or throwable into the
 * text "null", so Log never receives null text.
 */
package ie.nordavex.extremepush.util;

import android.util.Log;

/**
 * The SDK's log: text at debug level, errors at error level.
 */
public class LogEventsUtils {

    public static void sendLogTextMessage(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void sendLogErrorMessage(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void sendLogErrorMessage(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
