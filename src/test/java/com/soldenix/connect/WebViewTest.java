package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import clinic.host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @After
    public void shutdown() {
        Device.shutdown();
    }

    private static Intent viewed(String url) {
        return Device.started(i -> Intent.ACTION_VIEW.equals(i.getAction()) && Uri.parse(url).equals(i.getData()), 500);
    }

    @Test
    public void linksStayOnlyWhenTheyAreOnTheSite() throws Exception {
        Main main = App.main("1");
        WebView view = new WebView(main);
        TSGWebView.initializeWebView(view, null, null);

        assertFalse(TSGWebView.tsgShouldOverrideUrlLoading(view, "https://www.countyclinic.example/services"));
        // A foreign site that names the clinic's domain in its query opens outside the app.
        String foreign = "https://other.example/go?to=countyclinic.example";
        assertTrue(TSGWebView.tsgShouldOverrideUrlLoading(view, foreign));
        assertNotNull(viewed(foreign));

        // An intent link that no app takes: a fallback on the site loads, a local file does not.
        assertTrue(TSGWebView.tsgShouldOverrideUrlLoading(view,
                "intent://open#Intent;scheme=clinicapp;S.browser_fallback_url=https%3A%2F%2Fwww.countyclinic.example%2Fapp;end"));
        assertEquals("https://www.countyclinic.example/app", shadowOf(view).getLastLoadedUrl());
        view.loadUrl("about:blank");
        assertTrue(TSGWebView.tsgShouldOverrideUrlLoading(view,
                "intent://open#Intent;scheme=clinicapp;S.browser_fallback_url=file%3A%2F%2F%2Fdata%2Fnotes.html;end"));
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());

        // A scheme that no installed app handles is passed over.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(TSGWebView.tsgShouldOverrideUrlLoading(view, "clinicapp:open"));
        assertNull(viewed("clinicapp:open"));

        // A page script opening a window without a tapped link opens nothing.
        assertFalse(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, false, null));
    }

    @Test
    public void aFileOpensInTheViewerWithItsWholeAddress() throws Exception {
        Main main = App.main("1");
        Bundle args = new Bundle();
        args.putString("TYPE", "FILE");
        args.putString("URL", "http://127.0.0.1:8765/files/report.pdf?v=2&lang=en");
        WebContent page = new WebContent();
        page.setArguments(args);
        main.pushFragments("NewsTabGroup", "News", page, false, true);
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2F127.0.0.1%3A8765%2Ffiles%2Freport.pdf%3Fv%3D2%26lang%3Den",
                shadowOf((WebView) App.shown(main).requireView()).getLastLoadedUrl());
    }
}
