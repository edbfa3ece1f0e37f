/*
 * Serializes all server calls on one background thread. Each call is queued; the device is
 * registered first if needed, the stored server device id is added to the body, and the POST runs
 * synchronously on that thread. Results go to an XPResponseHandler posted on the main looper,
 * except for statistics hits, which hand an OkHttp Callback to the client's own asynchronous
 * queue. The registered flag and the stored device id decide when registration runs again.
 * Preferences supply the app key, sender id, token, device id and server URL, so Builder.create
 * must save them before any call.
 */
package ie.nordavex.extremepush.network;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.beacons.BeaconData;
import ie.nordavex.extremepush.network.security.TrustManagerHandler;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.SharedPrefUtils;
import ie.nordavex.extremepush.util.XPCallbackHandler;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the push server (base URL: SharedPrefUtils.getServerUrl) with JSON POSTs, one request
 * at a time on a background thread. Each request first registers the device if it is not
 * registered, then carries its server device id. Handlers hear the outcome on the main thread.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ConnectionManager instance;

    /**
     * One client serves all calls, so connections are pooled; the interceptor adds a fixed user
     * agent to every request.
     */
    private final OkHttpClient client;
    /**
     * A single thread keeps requests, and any registration before them, in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because setRegistered may be called from any thread while the request thread reads
     * and writes it; it starts false, so the first request registers unless setRegistered(true)
     * came first.
     */
    private volatile boolean registered = false;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    private ConnectionManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor("ie.nordavex.extremepush Android " + Build.VERSION.RELEASE));
        X509TrustManager trustManager = TrustManagerHandler.getTrustManager(null, null);
        // When a trust manager is returned, a TLS context built on it supplies the socket factory;
        // a failure there is logged and the default factory stays.
        if (trustManager != null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            } catch (GeneralSecurityException e) {
                LogEventsUtils.sendLogErrorMessage(TAG, e);
            }
        }
        client = builder.build();
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void registerDevice(Context context) {
        final Context app = context.getApplicationContext();
        // Registration runs on the request thread too, so it cannot overlap a queued request.
        executor.execute(() -> register(app));
    }

    /**
     * Sends the token and credentials; the answer is the device config (kept in prefs, and
     * "inapp_auto_poll" starts in-app polling).
     */
    public void updateDevice(Context context) {
        final Context app = context.getApplicationContext();
        JSONObject body = new JSONObject();
        // A JSON failure is logged, and the partly built body is still sent.
        try {
            body.put("app_key", SharedPrefUtils.getAppKey(app)).put("token", SharedPrefUtils.getRegistrationId(app));
            // Credentials come from the current connector and are left out when none exists.
            if (PushConnector.mPushConnector != null) {
                body.put("credentials", new JSONObject(PushConnector.mPushConnector.mCredentials));
            }
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
        // The nested handlers get the outcome on the main thread; the innermost stores a
        // successful response as the device config.
        send(app, "device/update", body, new UnauthorizedHandler(app, new DeviceConfigUpdateHandler(new XPCallbackHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                SharedPrefUtils.setDeviceConfig(app, response);
            }

            @Override
            public void onFailure(JSONObject response) {
                LogEventsUtils.sendLogTextMessage(TAG, "device update failed " + response);
            }
        })), null);
    }

    public void startInappPoll(Context context) {
        // Sends an empty body, to which send adds only the device id.
        send(context, "inapp/poll", new JSONObject(), new UnauthorizedHandler(context, new InappPollResponseMessageHandler(context, "inapp/poll", "")), null);
    }

    public void checkLocations(Context context, Location location) {
        // Building the body can throw before anything is queued, and then nothing is sent.
        try {
            send(context, "locations", RequestBuilder.buildJsonEntityForLocation(context, "locationCheck", null, location),
                    new UnauthorizedHandlerLocation(context, new LocationsResponseHandler(context.getApplicationContext()), "locationCheck", location), null);
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    /**
     * type is "locationHit" or "locationExit".
     */
    public void hitLocation(Context context, String locationId, Location location, String type) {
        try {
            send(context, "location/hit", RequestBuilder.buildJsonEntityForLocation(context, type, locationId, location),
                    new UnauthorizedHandlerLocation(context, new LogResponseHandler(type, locationId), location, locationId, type), null);
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    /**
     * type is "iBeaconHit" or "iBeaconExit".
     */
    public void hitBeacon(Context context, BeaconData beacon, String type) {
        try {
            send(context, "beacon/hit", RequestBuilder.buildJsonEntityForBeacon(context, type, beacon),
                    new UnauthorizedHandlerLocation(context, new LogResponseHandler(type, beacon.uuid), beacon, type), null);
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    /**
     * Reports that a message was presented or clicked (action).
     */
    public void messageAction(Context context, String type, Message message, String action) {
        try {
            // The string for the log handler is taken here, before send adds device_id on the
            // request thread.
            JSONObject body = new JSONObject().put("type", type).put("message_id", message.id).put("action", action);
            send(context, "message/action", body, new LogResponseHandler("message/action", body.toString()), null);
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    /**
     * tags: [{"tag", "value", "timestamp"}].
     */
    public void hitTags(Context context, JSONArray tags) {
        try {
            JSONObject body = new JSONObject().put("tags", tags);
            // handler is null here, which send tolerates only because a callback is given.
            send(context, "tags", body, null, new HitStatisticsResponseHandler("tags", body.toString()));
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    public void hitEvent(Context context, String event) {
        try {
            // The timestamp is in whole seconds, like tag hits.
            JSONObject body = new JSONObject().put("event", event).put("timestamp", System.currentTimeMillis() / 1000);
            send(context, "event", body, null, new HitStatisticsResponseHandler("event", body.toString()));
        } catch (JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    /**
     * Queues the request. A statistics hit goes to callback; any other request's outcome goes to
     * handler on the main thread.
     */
    private void send(Context context, final String path, final JSONObject body, final XPResponseHandler handler, final Callback callback) {
        final Context app = context.getApplicationContext();
        executor.execute(() -> {
            // Registration runs again before every request while the flag is false or no device id
            // is stored, as after a failed registration.
            if (!registered || TextUtils.isEmpty(SharedPrefUtils.getServerDeviceId(app))) {
                register(app);
            }
            // These defaults describe a request that got no response: status 0, null text and the
            // caught exception.
            int status = 0;
            String response = null;
            Throwable error = null;
            try {
                // device_id is written into the caller's body object, so a body that is used again
                // already carries it.
                Call call = client.newCall(request(app, path, body.put("device_id", SharedPrefUtils.getServerDeviceId(app))));
                if (callback != null) {
                    // Statistics hits end here: the callback runs on OkHttp's threads, not the
                    // main thread, and no handler is used.
                    call.enqueue(callback);
                    return;
                }
                try (Response r = call.execute()) {
                    status = r.code();
                    response = r.body().string();
                }
            } catch (IOException | JSONException e) {
                error = e;
            }
            final int statusCode = status;
            final String text = response;
            final Throwable throwable = error;
            mainHandler.post(() -> {
                // Only 200 to 299 without an exception counts as success; a 401, for example, goes
                // to onFailure with the response text.
                if (throwable == null && statusCode >= 200 && statusCode < 300) {
                    handler.onSuccess(statusCode, text);
                } else {
                    handler.onFailure(statusCode, text, throwable);
                }
            });
        });
    }

    /**
     * Registers the device (keeping its stored server device id if the server still knows it) and
     * stores the id the server answers with. Runs on the request thread.
     */
    private void register(Context app) {
        try {
            JSONObject body = new JSONObject()
                    .put("app_key", SharedPrefUtils.getAppKey(app))
                    .put("sender_id", SharedPrefUtils.getSenderId(app))
                    .put("token", SharedPrefUtils.getRegistrationId(app))
                    .put("device_id", SharedPrefUtils.getServerDeviceId(app))
                    .put("platform", "android");
            try (Response r = client.newCall(request(app, "device/register", body)).execute()) {
                String text = r.body().string();
                // Only a successful answer sets the flag and the id; a failure changes neither, so
                // the next send tries again.
                if (r.isSuccessful()) {
                    // A 2xx answer without a device_id string throws JSONException, which is
                    // logged like a network error.
                    SharedPrefUtils.setServerDeviceId(app, new JSONObject(text).getString("device_id"));
                    registered = true;
                } else {
                    LogEventsUtils.sendLogErrorMessage(TAG, "registration failed " + r.code() + ": " + text);
                }
            }
        } catch (IOException | JSONException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    private Request request(Context app, String path, JSONObject body) {
        return new Request.Builder()
                .url(SharedPrefUtils.getServerUrl(app) + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
    }
}
