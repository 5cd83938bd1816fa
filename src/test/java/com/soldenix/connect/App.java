package com.soldenix.connect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import clinic.host.Device;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a later launch of the app, with the given groups saved, against the API stand-in.
 */
final class App {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private App() { }

    static void saveGroups(String groupRef) {
        // commit() writes at once, so Splash reads the groups at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SharedPrefName, Context.MODE_PRIVATE)
                .edit().putString("GroupRef", groupRef).commit();
    }

    static Main main(String groupRef) throws IOException {
        return main(groupRef, null);
    }

    static Main main(String groupRef, String contentFile) throws IOException {
        Device.boot();
        Device.startApi(contentFile);
        // The groups must be saved after boot and before launch, or the launch sees none.
        saveGroups(groupRef);
        Device.launch();
        // Waits up to 8 s for Splash to hand over to Main.
        Main main = (Main) Device.follow(8000);
        Device.settle(1000);
        return main;
    }

    static Fragment shown(Main main) {
        // Lets pending fragment transactions run before the shown fragment is read.
        Device.settle(500);
        return main.getSupportFragmentManager().findFragmentById(R.id.realTabContent);
    }

    static String heading(Main main) {
        return ((TextView) main.findViewById(R.id.txtViewHeading)).getText().toString();
    }

    /**
     * Puts an API in place that fails every request at once, runs what makes a screen fetch, and
     * leaves that screen for the given tab within the second before the network error screen
     * would replace it; answers whether the network error screen then opens.
     */
    static boolean networkErrorAfterLeaving(Main main, Runnable fetch, int tab) throws IOException {
        Device.shutdown();
        AtomicInteger failed = new AtomicInteger();
        // Binds the port from api.url, so nothing else may hold that port; otherwise create throws
        // a BindException.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("api.url")).getPort()), 0);
        down.createContext("/", exchange -> {
            // A 503 with length -1 sends no body, so every request fails at once.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            failed.incrementAndGet();
        });
        down.start();
        try {
            fetch.run();
            // Waits for the first failed request, then leaves after 200 ms, inside the second
            // before the error screen.
            Device.waitFor(() -> failed.get() > 0, 3000);
            Device.settle(200);
            main.setCurrentTab(tab);
            return Device.started(i -> i.getComponent() != null
                    && NetworkError.class.getName().equals(i.getComponent().getClassName()), 3000) != null;
        } finally {
            // Frees the port even when an assertion fails.
            down.stop(0);
        }
    }

    /**
     * The texts of the rows in the given list container, one string per row.
     */
    static List<String> rows(View screen, int containerId) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = screen.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Example row: "Boil Water Advisory | Posted 05/21/2024".
            rows.add(String.join(" | ", Device.texts(container.getChildAt(i))));
        }
        return rows;
    }
}
