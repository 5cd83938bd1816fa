/*
 * Shows one election result in a WebView. The ShareUrl and Id arguments passed from Elections
 * drive a POST to the shared resource root URL that asks the server to render the item. onResume
 * runs the same Splash restart check as the list screen before calling setupFragment.
 */
package com.soldenix.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ElectionsDetail extends BaseFragment {

    private Globals globals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get the View object of the layout
        View rootView = inflater.inflate(R.layout.elections_detail, container, false);

        ProgressBar progressElectionsDetail = rootView.findViewById(R.id.progressElectionsDetail);
        WebView electionsWebView = rootView.findViewById(R.id.wvElectionsDetail);

        // requireArguments throws if the fragment was created without a Bundle, so it must be
        // opened with arguments like those the Elections click handler supplies.
        Bundle bundle = this.requireArguments();
        // The progress bar and share URL are handed to the shared WebView setup before the page
        // load below starts.
        TSGWebView.initializeWebView(electionsWebView, progressElectionsDetail, bundle.getString("ShareUrl"));

        // The body is form-encoded by hand; with Id "12" it reads
        // apiMethod=displayWebView&contentId=12&contentType=elections.
        String postData = "apiMethod=displayWebView&contentId=" + bundle.getString("Id") + "&contentType=elections";
        electionsWebView.postUrl(AppConstants.XMLResourceRootUrl, postData.getBytes());

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globals = (Globals) requireActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            //Get Global Application class object
            globals = (Globals) requireActivity().getApplicationContext();

            // If the application state is not initialized, or any exception is thrown, the user
            // goes to Splash with CLEAR_TOP and this activity finishes.
            if (!globals.getIsInitialized()) {
                Intent intent = new Intent(requireActivity(), Splash.class);

                //Clear any activities above the target activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                requireActivity().finish();
            } else {
                setupFragment();
            }
        } catch (Exception e) {
            Intent intent = new Intent(requireActivity(), Splash.class);

            //Clear any activities above the target activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            requireActivity().finish();
        }
    }

    private void setupFragment() {
    }
}
