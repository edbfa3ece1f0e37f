/*
 * Stand-in for the browser part of the payment pages under Robolectric (test class path): the
 * shadow WebView loads nothing and runs no script, so this records what the app posts and, as the
 * host, completes the page: it posts the recorded form to the server, reads the arguments of the
 * page's JSInterface.submit(...) call and calls submit on the object the app registered, from
 * another thread as a real WebView's bridge does. Register with
 * @Config(shadows = ShadowPaymentWebView.class).
 */
package ie.dalrano.tnfc.stub;

import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPaymentWebView extends ShadowWebView {

    private static final Pattern SUBMIT = Pattern.compile("JSInterface\\.submit\\(\"([^\"]*)\", \"([^\"]*)\", \"([^\"]*)\"\\)");
    private static ShadowPaymentWebView last;

    private String postedUrl;
    private byte[] postedData;

    /**
     * Unlike Android's WebView, which sends the POST and loads the page, this only records the
     * request and loads nothing; completeLastPage sends it later.
     */
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
        last = this;
    }

    /** Loads the last posted page and runs its submit call; returns the page. */
    public static String completeLastPage() throws Exception {
        ShadowPaymentWebView view = last;
        last = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(view.postedUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(view.postedData);
        }
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = SUBMIT.matcher(page);
        if (!m.find()) {
            throw new IOException("The page does not submit: " + page);
        }
        Object bridge = view.getJavascriptInterface("JSInterface");
        // Reflection calls submit even without @JavascriptInterface, which a real WebView on API
        // 17 or later requires.
        Method submit = bridge.getClass().getMethod("submit", String.class, String.class, String.class);
        submit.setAccessible(true);
        Thread thread = new Thread(() -> {
            try {
                submit.invoke(bridge, m.group(1), m.group(2), m.group(3));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        thread.join();
        return page;
    }
}
