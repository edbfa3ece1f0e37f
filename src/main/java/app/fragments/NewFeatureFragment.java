/*
 * Shows one new feature: its title, its message, and its HTML content in a WebView whose height is
 * picked from the screen density. The feature travels to the fragment in its arguments and is read
 * back each time the view is created.
 */
package app.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.card.model.FeatureInfo;
import app.cardflow.HtmlTemplates;
import app.resources.ColorResources;
import app.resources.IdResources;
import app.resources.LayoutResources;

public class NewFeatureFragment extends Fragment
{
    /**
     * Bundle key under which newInstance stores the feature and onCreateView reads it.
     */
    private static final String ARG_PARAM1 = "ARG_PARAM1";

    private FeatureInfo feature;

    public static NewFeatureFragment newInstance(FeatureInfo feature)
    {
        NewFeatureFragment fragment = new NewFeatureFragment();
        Bundle args = new Bundle();
        // putSerializable requires FeatureInfo to be Serializable.
        args.putSerializable(ARG_PARAM1, feature);
        fragment.setArguments(args);
        return fragment;
    }

    public NewFeatureFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutResources.fragment_new_feature, container, false);

        // Without arguments the layout is returned with nothing filled in.
        if (getArguments() != null) {
            Bundle args = getArguments();
            this.feature = (FeatureInfo) args.getSerializable(ARG_PARAM1);

            TextView title = (TextView) rootView.findViewById(IdResources.title);
            title.setText(feature.title);

            TextView msg = (TextView) rootView.findViewById(IdResources.message);
            msg.setText(feature.message);

            WebView newFeatureWebView = (WebView) rootView.findViewById(IdResources.newFeatureWebView);
            newFeatureWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            newFeatureWebView.setVisibility(View.GONE);
            // The feature content is wrapped by HtmlTemplates and loaded as UTF-8 HTML with an
            // empty base URL.
            String completeMarkup = HtmlTemplates.buildMarkup(feature.content);
            newFeatureWebView.loadDataWithBaseURL("", completeMarkup, "text/html", "UTF-8", "");
            newFeatureWebView.reload();
            newFeatureWebView.setLongClickable(false);
            newFeatureWebView.setVisibility(View.VISIBLE);

            // Smartphone sizes
            int WebViewHeight;
            float density = getResources().getDisplayMetrics().density;

            // adjust height for different devices
            if (density > 3.0f) {
                WebViewHeight = 360;
            } else if ((density <= 3.0f) && (density >= 2.0f)) {
                WebViewHeight = 330;
            } else {
                if (800 < getResources().getDisplayMetrics().heightPixels) {
                    WebViewHeight = 300;
                } else {
                    WebViewHeight = 230;
                }
            }

            // applyDimension converts dp to pixels by multiplying by the density. For example,
            // 330dp at density 2.5 becomes 825 pixels, and 300dp at density 1.5 becomes 450.
            WebViewHeight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, WebViewHeight, getResources().getDisplayMetrics());

            // The WebView's parent must be a LinearLayout for these params to apply; the width
            // fills the parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, WebViewHeight);
            newFeatureWebView.setLayoutParams(params);

            newFeatureWebView
                .setBackgroundColor(getResources().getColor(ColorResources.google_grey));
        }

        return rootView;
    }
}
