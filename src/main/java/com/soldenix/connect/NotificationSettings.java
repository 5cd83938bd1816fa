/*
 * Holds the hub name and listen connection string that RegistrationIntentService passes to
 * NotificationHub, plus a sender id constant.
 */
package com.soldenix.connect;

class NotificationSettings {
    public static final String HubName = "YOUR_HUB_NAME";
    public static final String HubListenConnectionString = "Endpoint=sb://YOUR_NAMESPACE.servicebus.windows.net/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
    public static final String SenderId = "YOUR_SENDER_ID";
} // End Class NotificationSettings ...
