/*
 * Stand-in for the Azure notification hub client (no registry here serves the library, and the
 * hub is a host that can't be had here). It sends nothing: it keeps the device's registration
 * (a new id, the push handle and the tags) in the device's own preferences.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class NotificationHub {

    private final SharedPreferences store;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        store = context.getSharedPreferences("NotificationHub-" + notificationHubPath, Context.MODE_PRIVATE);
    }

    /**
     * The real client registers with the hub over the network; this stub only stores locally.
     */
    public Registration register(String pnsHandle, String... tags) {
        String registrationId = UUID.randomUUID().toString();
        store.edit()
                .putString("registrationId", registrationId)
                .putString("pnsHandle", pnsHandle)
                .putString("tags", String.join(",", tags))
                .apply();
        return new Registration(registrationId);
    }

    public void unregister() {
        store.edit().clear().apply();
    }
}
