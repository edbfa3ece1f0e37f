/*
 * Declares only the Context constructor, so layout inflation, which needs an AttributeSet
 * constructor, cannot build it.
 */
package common;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView of the payment pages.
 */
public class SecureWebView extends WebView {

    public SecureWebView(Context context) {
        super(context);
    }
}
