/*
 * Receives Firebase messaging callbacks. A new device token enqueues a one-time
 * RegistrationIntentService job through WorkManager, so the hub registration is refreshed off the
 * main thread, while incoming messages go only to the base class.
 */
package com.soldenix.connect;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushIDService extends FirebaseMessagingService {

    public PushIDService () {
        super();
    } // End Constructor

    @Override
    public void onNewToken (@NonNull String currentToken) {
        super.onNewToken(currentToken);

        // Run the Updated Token process.
        WorkRequest registrationWork = new OneTimeWorkRequest.Builder(RegistrationIntentService.class).build();
        // WorkManager runs the job even if this service stops, and the worker compares the token
        // with the saved one before re-registering.
        WorkManager.getInstance(getApplicationContext()).enqueue(registrationWork);

    } // End OnNewToken Method

    @Override
    public void onMessageReceived (@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
    } // End OnMessageReceived Method

} // End Class PushIDService ...
