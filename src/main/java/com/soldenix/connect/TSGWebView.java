package com.soldenix.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TSGWebView extends WebView {
    private final Context context;
    private final AlertDialogManager alertDialog = new AlertDialogManager();

    public TSGWebView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public TSGWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TSGWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Ignore the window becoming hidden so the web view is not paused.
        if (visibility != View.GONE && (visibility != View.INVISIBLE)) {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        // File access is enabled only for instances set up through init, not by the static
        // initializer.
        this.getSettings().setAllowFileAccess(true);
        // Passing null for both means no progress bar is driven and no share button is set up.
        initializeWebView(this, null, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void initializeWebView(WebView webView, ProgressBar wvProgress, String shareUrl) {
        AlertDialogManager alertDialog = new AlertDialogManager();
        //-- Seting up the web view
        Context context = webView.getContext();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Multiple-window support makes the WebView call onCreateWindow for links that ask for a
        // new window, which are routed below.
        webView.getSettings().setSupportMultipleWindows(true);
        // Cached pages are used even when expired; the network is used only for content not in the
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if(wvProgress != null)
            wvProgress.setProgress(0);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(wvProgress != null) {
                    // Below 100 the bar is shown with the current value; at 100 it is hidden and
                    // reset to 0 for the next load.
                    if (progress < 100) {
                        wvProgress.setVisibility(View.VISIBLE);
                        wvProgress.setProgress(progress);
                    } else {
                        wvProgress.setVisibility(View.GONE);
                        wvProgress.setProgress(0);
                    }
                }
            }

            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new window's URL is taken from the hit-test result of the last touch.
                // Returning false when the router does not handle it means no window is created,
                // so a plain same-domain page opened this way does not load.
                String url = view.getHitTestResult().getExtra();
                return url != null && tsgShouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                //-- Do not display anything for unknown errors or for a failed image or script.
                if (request.isForMainFrame() && error.getErrorCode() != ERROR_UNKNOWN) {
                    alertDialog.showAlertDialog((Activity) context,
                            context.getString(R.string.error),
                            context.getString(R.string.error_unexpected_text),
                            false,
                            true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Ordinary navigation uses the same router, so a true result stops the WebView
                // from loading the URL itself.
                return tsgShouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The share button is set up again on each finished page and always shares the
                // fixed shareUrl, not the current page; the cast requires the context to be Main.
                if(shareUrl != null) {
                    Main activity = ((Main) context).getMainActivity();
                    activity.setShareButtonVisible(true);
                    activity.setShareButtonOnClickListener(item -> {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        context.startActivity(Intent.createChooser(intent, "Share URL"));
                        return false;
                    });
                }
            }

        });

        //-- Navigate back within the web view on the back key
        webView.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of BACK is consumed, and only while there is history; otherwise
            // false lets the activity handle back.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                WebView webview = (WebView) v;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (webview.canGoBack()) {
                            webview.goBack();
                            return true;
                        }
                }
            }

            return false;
        });
    }

    protected static boolean tsgShouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        if(url.startsWith("intent://")) {
            Intent intent;

            try{
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if(intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = context.getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    if(info != null) {
                        context.startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        // The fallback goes through the same checks as a tapped link.
                        if(fallbackUrl != null && !tsgShouldOverrideUrlLoading(view, fallbackUrl))
                            view.loadUrl(fallbackUrl);
                    }
                    return true;
                }
            } catch( Exception ignored) {
                // A link that cannot be parsed is still reported as handled, so nothing loads.
                return true;
            }
        }

        // Only http and https URLs reach the domain and file-type checks; every other scheme goes
        // to the system below.
        if(URLUtil.isNetworkUrl(url)) {
            String host = Uri.parse(url).getHost();
            // Hosts stay in the view only when they equal AppConstants.Domain or end with "." plus
            // it: if Domain were example.org, "docs.example.org" stays while "notexample.org"
            // opens externally.
            if(host == null || !(host.equals(AppConstants.Domain) || host.endsWith("." + AppConstants.Domain))) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            // A same-domain URL ending exactly in "?download" is opened outside the app instead of
            // in the view.
            if(url.matches("^.*\\?download$")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            //-- Intercept supported file types for further processing
            //           .pdf   .doc   .docx  .xlsx  .pptx  .png   .gif   .jpg   .jpeg  .txt  .band  .zip
            if (url.matches("^.*(\\.band|\\.docx|\\.doc|\\.gif|\\.jpeg|\\.jpg|\\.pdf|\\.png|\\.pptx|\\.txt|\\.xlsx|\\.zip)$")) {
                String postData = null;
                try {
                    // The file URL is form-encoded as UTF-8 into a request that asks the resource
                    // endpoint to display it.
                    postData = "apiMethod=displayResource&type=FILE&url=" + URLEncoder.encode(url, "UTF-8");
                }
                catch (UnsupportedEncodingException ignored) {}
                // Posting replaces the current page with the endpoint's response for the file.
                view.postUrl(AppConstants.XMLResourceRootUrl, postData.getBytes());
                return true;
            }
        } else {
            try {
                // Other schemes are handed to any app that can view them; with no such app the
                // exception is caught and the link is still treated as handled.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) { }
            return true;
        }

        // Same-domain pages that match none of the rules return false, so the WebView loads them
        // in place.
        return false;
    }
}
