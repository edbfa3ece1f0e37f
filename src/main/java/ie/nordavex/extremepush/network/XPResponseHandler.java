/*
 * Callback contract for server requests. The handlers in this package implement it, and
 * UnauthorizedHandler wraps it to recover the device registration.
 */
package ie.nordavex.extremepush.network;

/**
 * Receives the outcome of a server request on the main thread: a 2xx status with its body, or
 * any other status (0 when no response came) with its body and the error, if any.
 */
public interface XPResponseHandler {
    void onSuccess(int statusCode, String response);

    void onFailure(int statusCode, String response, Throwable throwable);
}
