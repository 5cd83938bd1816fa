package com.soldenix.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// This class handles checking for the internet availability on the device
public class NetworkStatus {

    /**
     * One shared instance; getInstance only swaps the static context, so the last caller's context
     * is what isOnline uses.
     */
    private static final NetworkStatus instance = new NetworkStatus();
    private static Context context;


    //Returns an instance of the network checking class
    public static NetworkStatus getInstance(Context ctx) {
        // The application context is kept, so no Activity stays reachable after it finishes.
        context = ctx.getApplicationContext();
        return instance;
    }


    //Returns if the device has network connectivity or not
    public boolean isOnline(Context ctx) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = true;

            // A missing ConnectivityManager or no active network both count as offline.
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo == null || !networkInfo.isConnected()) {
                    isConnected = false;
                }

            } else {
                isConnected = false;
            }

            // Any exception returns true, so a failed check sends the user on to load the app.
            return isConnected;

        } catch (Exception e) {
            // assume online if the check fails
            return true;
        }

    }

}
