package app.cardflow;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigRequest extends StringRequest {
    final String primaryUrl;
    final Function1 callback;

    //this is just a simple string GET
    ConfigRequest(String url, Function1 callback, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, responseListener, errorListener);
        this.primaryUrl = url;
        this.callback = callback;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // The error is returned as the superclass produced it.
        VolleyError parseNetworkError = super.parseNetworkError(volleyError);
        Intrinsics.checkNotNullExpressionValue(parseNetworkError, "super.parseNetworkError(volleyError)");
        return parseNetworkError;
    }

    // Hands the requested URL to the callback before the response is parsed
    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // The callback receives the URL, not the body, and it runs even if super.parseNetworkResponse then throws.
        callback.invoke(primaryUrl);
        Response parseNetworkResponse = super.parseNetworkResponse(response);
        Intrinsics.checkNotNullExpressionValue(parseNetworkResponse, "super.parseNetworkResponse(response)");
        return parseNetworkResponse;
    }
}
