/*
 * Stand-in for the Azure notifications handler library (no registry here serves it): keeps the
 * app's handler class, and its receiver, which the manifest declares for the pushes that the
 * device delivers, hands each push to a new instance of that class.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsManager extends BroadcastReceiver {

    private static final String PREFERENCES = "NotificationsManager";

    /**
     * The real library also registers with GCM for senderId; this stub only stores both.
     */
    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("handler", handlerClass.getName())
                .putString("senderId", senderId)
                .apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String handler = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("handler", null);
        if (handler == null || intent.getExtras() == null) {
            return;
        }
        try {
            ((NotificationsHandler) Class.forName(handler).getDeclaredConstructor().newInstance()).onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
