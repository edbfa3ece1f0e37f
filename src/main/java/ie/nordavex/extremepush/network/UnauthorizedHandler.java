/*
 * Wraps another XPResponseHandler. Successes pass straight through; a failure is first checked for
 * the server's not-registered code and then forwarded. The wrapped handler always receives the
 * original status, body and error.
 */
package ie.nordavex.extremepush.network;

import android.content.Context;

import ie.nordavex.extremepush.util.SharedPrefUtils;

import java.lang.ref.WeakReference;

/**
 * Wraps a response handler. A failure whose body has code 901 (device not registered) clears the
 * stored server device id and registers the device again before the wrapped handler is told.
 */
public class UnauthorizedHandler implements XPResponseHandler {

    /** Set when a request failed with an exception (see UserAgentInterceptor). */
    public static boolean BAD_HANDSHAKE = false;

    /**
     * Held weakly so this handler does not keep the context reachable. If the context has been
     * collected, re-registration is skipped but the failure is still forwarded.
     */
    protected WeakReference<Context> contextHolder;
    protected XPResponseHandler handler;

    public UnauthorizedHandler(Context context, XPResponseHandler handler) {
        this.contextHolder = new WeakReference<>(context);
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        handler.onSuccess(statusCode, response);
    }

    @Override
    public void onFailure(int statusCode, String response, Throwable throwable) {
        Context context = contextHolder.get();
        // Both conditions are needed: without the null check, the preference write and
        // registration would get a null context.
        if (ResponseParser.parseCode(response) == 901 && context != null) {
            ConnectionManager.getInstance().setRegistered(false);
            SharedPrefUtils.setServerDeviceId(context, "");
            ConnectionManager.getInstance().registerDevice(context);
        }
        handler.onFailure(statusCode, response, throwable);
    }
}
