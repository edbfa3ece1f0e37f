package app.cardflow;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/*
 * Fetches a config from a primary URL
 */
public final class ConfigFetcher {

    /*
     * Launches a GET request to the primary URL; the callback receives the URL once the response is parsed
     */
    private final void enqueueRequest(String url, Context context, final Function1 callback) {
        // Each call obtains its own queue for the given context.
        RequestQueue newRequestQueue = Volley.newRequestQueue(context);
        Intrinsics.checkNotNullExpressionValue(newRequestQueue, "newRequestQueue(context)");
        // Neither listener does anything. The only result the caller sees is the URL handed to the
        // callback by ConfigRequest.
        Response.Listener<String> responseListener = response -> handleResponse(response);
        Response.ErrorListener errorListener = error -> handleError(error);
        newRequestQueue.add(new ConfigRequest(url, callback, responseListener, errorListener));
    }

    /*
     * The response body is ignored
     */
    private static final void handleResponse(String response) {
    }

    /*
     * Errors are ignored
     */
    private static final void handleError(VolleyError volleyError) {
    }

    /*
     * Call with a config object
     */
    public final void fetch(FetchConfig fetchConfig) {
        Intrinsics.checkNotNullParameter(fetchConfig, "config");
        enqueueRequest(fetchConfig.getPrimaryUrl(), fetchConfig.getContext(), fetchConfig.getCallback());


    }

    /**
     * This is an immutable holder: all three fields are final and are set once in the constructor.
     */
    public static final class FetchConfig {
        // Settings for the GET request: the URL and a callback
        private final String primaryUrl;
        private final Context context;
        private final Function1 callback;

        public FetchConfig(String primaryURL, Context context, Function1 callback) {
            Intrinsics.checkNotNullParameter(primaryURL, "primaryURL");
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.primaryUrl = primaryURL;
            this.context = context;
            this.callback = callback;

        }

        public final Function1 getCallback() {
            return callback;
        }

        public final Context getContext() {
            return context;
        }

        public final String getPrimaryUrl() {
            return primaryUrl;
        }
    }
}
