package com.soldenix.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.Objects;

// <editor-fold defaultstate="collapsed">

/**
 * Fragment that displays a page in a WebView, loaded or posted from its arguments,
 * with a JavaScript bridge back to the app.
 */
public class Webview extends BaseFragment {

    // class referencing to the connect application settings
    private Globals globals;

    // main WebView object
    private WebView wvWebsite;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onCreateView method">

    /**
     * Build the web view, register the JavaScript bridge and load the requested page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View m_view = inflater.inflate(R.layout.website, container, false);
        ViewGroup layoutContainer = m_view.findViewById(R.id.layoutWebSiteContainer);
        Typeface mFont = FontClass.Arial(getContext());
        Globals.applyCustomFont(layoutContainer, mFont);

        ProgressBar wvProgress = m_view.findViewById(R.id.wvProgress);

        wvWebsite = m_view.findViewById(R.id.wvWebsite);
        TSGWebView.initializeWebView(wvWebsite, wvProgress, null);

        // Pages can call clearHistory and popStack through the name TSGWebViewInterface.
        wvWebsite.addJavascriptInterface(new JSInterface(requireActivity().getApplicationContext()), "TSGWebViewInterface");

        Bundle arguments = getArguments();

        if (arguments != null) {
            // A PostUrl argument takes precedence and needs PostData, otherwise requireNonNull
            // throws; without PostUrl, LoadUrl is loaded.
            if (arguments.getString("PostUrl", null) != null) {
                wvWebsite.postUrl(arguments.getString("PostUrl"), Objects.requireNonNull(arguments.getString("PostData")).getBytes());
            } else {
                wvWebsite.loadUrl(arguments.getString("LoadUrl"));
            }
        }

        return m_view;
    }


    /**
     * Methods marked JavascriptInterface are called from page script, not on the UI thread.
     */
    class JSInterface {

        private final Context mContext;

        public JSInterface(Context c) {
            mContext = c;
        }

        /**
         * Clears the WebView history stack
         */
        @JavascriptInterface
        public void clearHistory() {
            // bridge calls arrive on a background thread; WebView must be used on its own thread
            wvWebsite.post(() -> wvWebsite.clearHistory());
        }

        /**
         * Pops the fragment stack and flags the group content for a refresh
         */
        @JavascriptInterface
        public void popStack() {
            // Fragment changes must run on the UI thread; the refresh flag is set before popping
            // so the revealed screen sees it.
            requireActivity().runOnUiThread(() -> {
                Main.refreshGroupContent = true;
                mActivity.popFragments();
            });
        }

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onCreate method">

    /**
     * Initialize the fragment and look up the global application state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globals = (Globals) requireActivity().getApplicationContext();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onResume method">

    /**
     * If the app is not initialized, restart it from the splash screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        globals = (Globals) requireActivity().getApplicationContext();

        // An uninitialized app is restarted from the splash screen, closing the activities above
        // it.
        if (!globals.getIsInitialized()) {
            // reload app
            Intent intent = new Intent(requireActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Closing all the Activities
            startActivity(intent);

            requireActivity().finish();
        }
    }
    // </editor-fold>

}
