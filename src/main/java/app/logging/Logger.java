/*
 * Static wrappers that pass log calls to Timber, plus a Tagged helper for calls under one tag.
 * Until a tree is planted, Timber drops every call.
 */
package app.logging;

import timber.log.Timber;

/**
 * The app's log calls, handed on to Timber (LeapApplication plants its trees).
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Makes a new Tagged object on each call.
     */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /**
     * args go through Timber's formatting of the message, so a literal % in the message needs args
     * or escaping.
     */
    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    /**
     * Same as d.
     */
    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    /**
     * With no message, the log line is the throwable itself.
     */
    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t, String message) {
        Timber.e(t, message);
    }

    /** Log calls under one tag. */
    public static final class Tagged {

        /**
         * Applied on each call, because Timber.tag sets the tag for the next log call only.
         */
        private final String tag;

        private Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String message) {
            // The tag is set and used in one expression, so another log call can't take this tag.
            Timber.tag(tag).d(message);
        }

        public void debug(String message) {
            Timber.tag(tag).d(message);
        }

        public void info(String message) {
            Timber.tag(tag).i(message);
        }
    }
}
