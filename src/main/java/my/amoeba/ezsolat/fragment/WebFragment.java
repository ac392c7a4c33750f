/*
 * Keeps the URL and title in the fragment's arguments, then on view creation writes the title into
 * the header and loads the URL into the layout's WebView. The title also names the analytics
 * screen, so each page opened through this class reports separately.
 */
package my.amoeba.ezsolat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import my.amoeba.ezsolat.R;

/**
 * A web page under the header, titled as given. Links open inside the page's WebView.
 */
public class WebFragment extends Fragment {

    /**
     * Arguments, unlike statics, are kept by the fragment manager when it recreates the fragment.
     */
    public static WebFragment newInstance(String url, String title) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(getArguments().getString("title"));
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        // With no client set, following a link would leave the app for another handler.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker tracker = EasyTracker.getInstance(getActivity());
        // The screen name is the title with "Android " in front, matching the fixed pages.
        tracker.set("&cd", "Android " + getArguments().getString("title"));
        tracker.send(MapBuilder.createAppView().build());
    }
}
