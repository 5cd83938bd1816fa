/*
 * Shows a news or event item in a WebView by POSTing a displayWebView request with the content id
 * and type to the XML resource root URL. Main's alert-on-click is switched off in onResume if it
 * was active when the view was created, and restored in onDestroy. On resume, when the application
 * Globals are not initialized or the checks throw, it sends the user back to Splash and finishes
 * the current activity.
 */
package com.soldenix.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class AlertDetail extends BaseFragment {

    private Main mainActivity;
    /**
     * Captured in onCreateView, so onDestroy restores the alert-on-click only when this fragment
     * was the one to disable it.
     */
    private boolean wasAlertOnClickActive;
    /**
     * Stays null for a ContentType other than the two handled values, which puts the text "null"
     * into contentType.
     */
    private String TabView;
    private Globals globals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.news_events_detail, container, false);
        mainActivity = ((Main)requireActivity()).getMainActivity();
        wasAlertOnClickActive = mainActivity.isActiveAlertOnClick();

        final ProgressBar mProgressBar = rootView.findViewById(R.id.progressNewsEventsDetail);
        final WebView mWebView = rootView.findViewById(R.id.wvNewsEventsDetail);

        String shareUrl;
        String apiPOSTData;

        final Bundle bundle = requireArguments();
        // A missing ContentType key defaults to news.
        switch (bundle.getString("ContentType", "NewsTabGroup")) {
            case "NewsTabGroup":
                TabView = "news";
                break;
            case "EventsTabGroup":
                TabView = "event";
                break;
        }

        shareUrl = bundle.getString("ShareUrl");
        // For example, Id "42" with EventsTabGroup gives
        // "apiMethod=displayWebView&contentId=42&contentType=event". The values are concatenated
        // without URL encoding.
        apiPOSTData = "apiMethod=displayWebView&contentId="
                + bundle.getString("Id") + "&contentType="
                + TabView;

        TSGWebView.initializeWebView(mWebView, mProgressBar, shareUrl);
        // getBytes() uses the platform default charset.
        mWebView.postUrl(AppConstants.XMLResourceRootUrl, apiPOSTData.getBytes());

        return rootView;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Globals is the application object, reached by casting the application context.
        globals = (Globals) requireActivity().getApplicationContext();

    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            if(wasAlertOnClickActive) { mainActivity.removeActiveAlertOnClick(); } // Disable the use of the Main AlertOnClick
            globals = (Globals) requireActivity().getApplicationContext();
            // CLEAR_TOP removes the activities above Splash if it is already in the task, then the
            // current activity finishes.
            if(globals.getIsInitialized() == false) { // Catch the best you can...
                final Intent mInt = new Intent(getActivity(), Splash.class);
                mInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mInt);
                getActivity().finish();
            } else { // Fragment Setup...
                setupFragment();
            }
        } catch (Exception e) {
            final Intent mInt = new Intent(getActivity(), Splash.class);
            mInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mInt);
            requireActivity().finish();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only undoes the removal made in onResume, based on the state seen at view creation.
        if(wasAlertOnClickActive) { mainActivity.setActiveAlertOnClick(); } // Restore the Use of the Main AlertOnClick

    }

    private void setupFragment() {
    }
}
