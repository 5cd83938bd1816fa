package com.soldenix.connect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import clinic.host.Device;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a later launch of the app, with the given groups saved, against the API stand-in.
 */
final class App {

    private App() { }

    static void saveGroups(String groupRef) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SharedPrefName, Context.MODE_PRIVATE)
                .edit().putString("GroupRef", groupRef).commit();
    }

    static Main main(String groupRef) throws IOException {
        return main(groupRef, null);
    }

    static Main main(String groupRef, String contentFile) throws IOException {
        Device.boot();
        Device.startApi(contentFile);
        saveGroups(groupRef);
        Device.launch();
        Main main = (Main) Device.follow(8000);
        Device.settle(1000);
        return main;
    }

    static Fragment shown(Main main) {
        Device.settle(500);
        return main.getSupportFragmentManager().findFragmentById(R.id.realTabContent);
    }

    static String heading(Main main) {
        return ((TextView) main.findViewById(R.id.txtViewHeading)).getText().toString();
    }

    /**
     * The texts of the rows in the given list container, one string per row.
     */
    static List<String> rows(View screen, int containerId) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = screen.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(String.join(" | ", Device.texts(container.getChildAt(i))));
        }
        return rows;
    }
}
