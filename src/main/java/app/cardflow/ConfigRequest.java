package app.cardflow;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import j7.m_2;

public final class ConfigRequest extends g2.k_2 {
    final String primaryUrl;
    final i7.l_2 callback;

    //this is just a simple string GET
    ConfigRequest(String url, i7.l_2 callback, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(0, url, responseListener, errorListener);
        this.primaryUrl = url;
        this.callback = callback;
    }

    @Override
    protected VolleyError H(VolleyError volleyError) {
        // The error is returned as the superclass produced it.
        VolleyError parseNetworkError = super.H(volleyError);
        m_2.d(parseNetworkError, "super.parseNetworkError(volleyError)");
        return parseNetworkError;
    }

    // Hands the requested URL to the callback before the response is parsed
    @Override
    protected Response I(f2.d_2 response) {
        m_2.e(response, "response");
        // The callback receives the URL, not the body, and it runs even if super.I then throws.
        callback.i(primaryUrl);
        Response parseNetworkResponse = super.I(response);
        m_2.d(parseNetworkResponse, "super.parseNetworkResponse(response)");
        return parseNetworkResponse;
    }
}
