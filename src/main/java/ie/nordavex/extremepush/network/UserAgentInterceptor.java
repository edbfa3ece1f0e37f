/*
 * An OkHttp interceptor that sets a fixed User-Agent on each request, replacing any existing
 * value, then passes the request down the chain.
 */
package ie.nordavex.extremepush.network;

import ie.nordavex.extremepush.util.LogEventsUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

	private static final String TAG = "UserAgentInterceptor";
	private final String mUserAgent;

	public UserAgentInterceptor(String userAgent) {
		this.mUserAgent = userAgent;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		// add user agent to request
		try {
			Request originalRequest = chain.request();
			Request requestWithUserAgent = originalRequest.newBuilder()
					.header("User-Agent", mUserAgent)
					.build();
			return chain.proceed(requestWithUserAgent);
		} catch (Exception e) {
			// Any failure, including one from the network call itself, sets the shared
			// BAD_HANDSHAKE flag; non-IO exceptions are wrapped because the method declares only
			// IOException.
			UnauthorizedHandler.BAD_HANDSHAKE = true;

			if (e instanceof IOException) {
				LogEventsUtils.sendLogTextMessage(TAG, e.toString());
				throw (IOException) e;
			} else {
				throw new IOException(e);
			}

		}
	}

}
