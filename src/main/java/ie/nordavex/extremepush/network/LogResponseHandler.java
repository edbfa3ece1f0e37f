/*
 * Logs a request's outcome under the name given at construction. A success goes out at debug level
 * with status and body; a failure goes out at error level and also carries the request body and
 * the error.
 */
package ie.nordavex.extremepush.network;

import ie.nordavex.extremepush.util.LogEventsUtils;

/**
 * A response handler that only logs the outcome of a request, under the request's name.
 */
public class LogResponseHandler implements XPResponseHandler {

    private static final String TAG = "LogResponseHandler";
    private final String mRequest;
    /**
     * Request body, printed only when the request fails.
     */
    private final String mBody;

    public LogResponseHandler(String request, String body) {
        mRequest = request;
        mBody = body;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        LogEventsUtils.sendLogTextMessage(TAG, mRequest + " " + statusCode + ": " + response);
    }

    @Override
    public void onFailure(int statusCode, String response, Throwable throwable) {
        LogEventsUtils.sendLogErrorMessage(TAG, mRequest + " " + mBody + " failed " + statusCode + ": " + response + " " + throwable);
    }
}
