/*
 * Stand-in for the Azure notifications handler library (no registry here serves it): the base of
 * the app's handler, which gets each push's data.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
