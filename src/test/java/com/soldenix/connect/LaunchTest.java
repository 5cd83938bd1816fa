/*
 * Robolectric tests of launch routing. With no groups saved, launch leads to GroupSelectActivity,
 * and saving two picked groups moves to Main with the alert banner showing. With groups saved,
 * launch goes straight to Main. A reply whose body is an <Error> element shows the
 * unexpected-error dialog. An unreachable API sends Main to NetworkError, whose retry returns to
 * Main once the API is up.
 */
package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import clinic.host.Device;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void shutdown() {
        Device.shutdown();
    }

    @Test
    public void firstRunSavesThePickedGroupsAndMainAsksForThem() throws Exception {
        Device.boot();
        Device.startApi(null);
        Device.launch();
        // The first screen after launch must be group selection, since nothing is saved yet.
        Activity select = Device.follow(8000);
        assertEquals(GroupSelectActivity.class, select.getClass());
        LinearLayout rows = select.findViewById(R.id.layoutGroupMainItemContainer);
        // Group rows arrive after a fetch, so this waits for all three.
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 3, 5000));

        // General Public (1) has the active boil water advisory; Seniors (3) has none.
        ((SwitchCompat) rows.getChildAt(0).findViewById(R.id.swcGroupItem)).setChecked(true);
        ((SwitchCompat) rows.getChildAt(2).findViewById(R.id.swcGroupItem)).setChecked(true);
        select.findViewById(R.id.btnGroupsMain).performClick();

        Activity main = Device.follow(1000);
        assertEquals(Main.class, main.getClass());
        // Switches 0 and 2 are groups 1 and 3, saved comma-joined by Globals.setGroupRef.
        assertEquals("1,3", ((Globals) main.getApplication()).getGroupRef());
        TextView banner = main.findViewById(R.id.lblGlobalAlert);
        // The banner appears only after the alerts for the saved groups have loaded.
        assertTrue(Device.waitFor(banner::isShown, 5000));
        assertTrue(banner.getText().toString().startsWith("Boil water advisory"));
    }

    @Test
    public void laterLaunchGoesStraightToMain() throws Exception {
        Device.boot();
        Device.startApi(null);
        // Saving a group before launch is what skips group selection.
        saveGroups("3");
        Device.launch();

        assertEquals(Main.class, Device.follow(8000).getClass());
    }

    @Test
    public void serverErrorShowsTheErrorDialog() throws Exception {
        URI endpoint = URI.create(AppConstants.XMLResourceRootUrl);
        // The server is bound to the host and port of AppConstants.XMLResourceRootUrl. It answers
        // every request with status 200 and an <Error> body, so the failure lies in the content
        // rather than the status.
        HttpServer broken = HttpServer.create(new InetSocketAddress(endpoint.getHost(), endpoint.getPort()), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "<Error>unavailable</Error>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            Device.launch();
            assertEquals(GroupSelectActivity.class, Device.follow(8000).getClass());
            assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_unexpected_text),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void unreachableApiOpensNetworkErrorWhoseRetryGoesBackToMain() throws Exception {
        Device.boot();
        saveGroups("3");
        // No API was started, so the fetch that Main makes cannot be answered.
        Device.launch();
        assertEquals(Main.class, Device.follow(8000).getClass());
        // NetworkError is expected to follow Main within 3000 ms.
        Activity networkError = Device.follow(3000);
        assertEquals(NetworkError.class, networkError.getClass());

        // The API is started before the retry so that the retry can succeed.
        Device.startApi(null);
        networkError.findViewById(R.id.btnNetworkError).performClick();
        Activity next = Device.follow(3000);
        assertNotNull(next);
        assertEquals(Main.class, next.getClass());
    }

    /**
     * commit() writes synchronously, so the groups are saved before the app launches and reads
     * them.
     */
    private static void saveGroups(String groupRef) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SharedPrefName, Context.MODE_PRIVATE)
                .edit().putString("GroupRef", groupRef).commit();
    }
}
