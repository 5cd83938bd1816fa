package com.soldenix.connect;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.net.URLEncoder;

// <editor-fold defaultstate="collapsed">

/**
 * Fragment that displays HTML content in a WebView, fullscreen in landscape
 * (used for virtual pages and links).
 */
public class WebContent extends BaseFragment {

    // class referencing to the connect application settings
    private Globals globals;

    // main WebView object
    private TSGWebView mWebView;

    private final AlertDialogManager alertDialog = new AlertDialogManager();

    /**
     * The called fragment method after inflating view hierarchy.
     *
     * @param inflater           the LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container          if non-null, this is the parent view that the fragment's UI should be attached to.
     *                           The fragment should not add the view itself, but this can be used to generate
     *                           the LayoutParams of the view.
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a previous saved state
     *                           as given here.
     * @return the inflated the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is created once and kept across view re-creation, so the page is not
        // reloaded when the view is rebuilt; onBackPressed and onDestroy clear it so a later view
        // starts fresh.
        if (mWebView == null) {
            mWebView = new TSGWebView(getActivity());

            mWebView.init();


            Bundle arguments = getArguments();
            if (arguments != null) {
                // Argument precedence: an API method posts to the feed endpoint; otherwise a
                // Source address is loaded as is; otherwise URL is loaded, wrapped in the Google
                // Docs viewer when TYPE is FILE.
                if (arguments.getString("API_METHOD", null) != null) {
                    String apiEndpoint = AppConstants.XMLResourceRootUrl;
                    String apiMethod = arguments.getString("API_METHOD");

                    try {
                        // TYPE and URL are form-encoded, while apiMethod is inserted unencoded; a
                        // null TYPE or URL throws here and the post is skipped.
                        String body = "apiMethod=" + apiMethod + "&type=" + URLEncoder.encode(arguments.getString("TYPE"), "UTF-8") + "&url=" + URLEncoder.encode(arguments.getString("URL"), "UTF-8");
                        mWebView.postUrl(apiEndpoint, body.getBytes());
                    } catch (Exception ignored) {

                    }
                } else if (arguments.getString("Source", null) != null) {
                    mWebView.loadUrl(arguments.getString("Source", ""));
                } else {
                    String url = "";
                    // A missing TYPE defaults to an empty string, so the URL is loaded directly.
                    if (arguments.getString("TYPE", "").equalsIgnoreCase("FILE")) {
                        url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(arguments.getString("URL"));
                    } else {
                        url = arguments.getString("URL");
                    }
                    mWebView.loadUrl(url);
                }
                // The share button is shown only when SHARE is "T" in any case; a missing value
                // counts as "F".
                if (arguments.getString("SHARE", "F").equalsIgnoreCase("T")) {
                    mActivity.setShareButtonVisible(true);
                    mActivity.setShareButtonOnClickListener(item -> {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                        // Shares the URL argument, not the page currently shown.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, arguments.getString("URL"));
                        startActivity(Intent.createChooser(shareIntent, "Share URL"));

                        return false;
                    });
                }
            }
        }
        return mWebView;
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
     * Allow free rotation while the page is shown.
     * If the app is not initialized, restart it from the splash screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Free rotation is allowed only while this page is visible; onPause locks portrait again.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        try {
            globals = (Globals) requireActivity().getApplicationContext();

            if (!globals.getIsInitialized()) {
                // reload app
                Intent intent = new Intent(requireActivity(), Splash.class);
                // Closing all the Activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                requireActivity().finish();
            } else {
                // Simple update to main view
                setupView();
            }
        } catch (Exception e) {
            Intent intent = new Intent(requireActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Closing all the Activities
            startActivity(intent);

            requireActivity().finish();
        }
    }
    // </editor-fold>

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides tabs and bars and switches the window to fullscreen; the two flags are
        // swapped so they never apply together.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.hideTabs();
            mActivity.hideActionBarAndNavigation();
            if (getActivity() != null) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } else {
            mActivity.showTabs();
            mActivity.showActionBarAndNavigation();
            if (getActivity() != null) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="onPause method">

    /**
     * Return to portrait orientation and the regular, non-fullscreen layout when leaving.
     */
    @Override
    public void onPause() {


        // Restores portrait and the normal layout before the next fragment appears, undoing what
        // onResume and a landscape rotation changed.
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mActivity.showActionBarAndNavigation();
            mActivity.showTabs();
            requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Destroying the WebView and clearing the field makes onCreateView build and load a new
        // one next time.
        mWebView.destroy();
        mWebView = null;
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Leaving by any other way, such as another tab, releases the WebView here.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    // <editor-fold defaultstate="collapsed" desc="setupView method">

    /**
     * Hook for updating the display after resuming; currently does nothing.
     */
    private void setupView() {
    }
    // </editor-fold>

}
