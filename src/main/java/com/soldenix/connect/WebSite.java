package com.soldenix.connect;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

// <editor-fold defaultstate="collapsed">

/**
 * Fragment that displays the web site in a WebView.
 */
public class WebSite extends BaseFragment {

    // class referencing to the connect application settings
    private Globals globals;

    // main WebView object
    private WebView wvWebsite;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onCreateView method">

    /**
     * Build the web site view, load the home page and set up the share button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View m_view = inflater.inflate(R.layout.website, container, false);
        // Clears any alert still shown by the activity before the site appears.
        mActivity.hideAlert();

        ViewGroup layoutContainer = m_view.findViewById(R.id.layoutWebSiteContainer);
        Typeface mFont = FontClass.Arial(getContext());
        Globals.applyCustomFont(layoutContainer, mFont);

        ProgressBar wvProgress = m_view.findViewById(R.id.wvProgress);

        // Start things off by pulling up the web site
        wvWebsite = m_view.findViewById(R.id.wvWebsite);
        // Sets up the WebView with the progress bar, then loads the site's home page.
        TSGWebView.initializeWebView(wvWebsite, wvProgress, null);
        wvWebsite.loadUrl(AppConstants.WebSiteUrl);


        mActivity.setShareButtonVisible(true);
        mActivity.setShareButtonOnClickListener(item -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
            // Shares whatever page the WebView currently shows, read when the button is pressed.
            shareIntent.putExtra(Intent.EXTRA_TEXT, wvWebsite.getUrl());
            startActivity(Intent.createChooser(shareIntent, "Share URL"));

            return false;
        });

        return m_view;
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
