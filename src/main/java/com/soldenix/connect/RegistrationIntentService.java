package com.soldenix.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;

/**
 * Registers the device's Firebase token with the notification hub, tagged by the user's group
 * references, and skips registering again when neither token nor tags changed.
 */
public class RegistrationIntentService extends Worker {

    private String regID;
    private String regTAGS;
    private String hubTAGS;
    private SharedPreferences sharedPreferences;
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService (Context context, WorkerParameters params) {
        super(context, params);
    } // End Constructor

    @NonNull
    @Override
    @SuppressWarnings("ALL")
    public Result doWork() {

        // Get AppState Globals
        Globals globalVars = (Globals) this.getApplicationContext();

        // Get SharedPreferences
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(globalVars);

        try {

            Integer[] groupRefArray = globalVars.getGroupRefAsIntArray();

            StringBuilder tags = new StringBuilder();
            int numItems = 0;

            // Builds a comma list such as "groupRef_3,groupRef_7" for two group references, with
            // no trailing comma.
            for (Integer groupRef : groupRefArray) {
                numItems++;
                tags.append("groupRef_").append(groupRef);
                if (numItems < groupRefArray.length) {
                    tags.append(",");
                } // End IF numItems < ...
            } // End For ...

            // With no groups the tag becomes "groupRef_NONE", so the device is still registered
            // and can be targeted.
            hubTAGS = (tags.length() == 0 ? "groupRef_NONE" : tags)
                    + ",deviceID_ANDROID,pushType_fcmV1";

            // Get Firebase Token; the worker runs on its own thread, so it waits for the token
            // and reports the registration's real outcome.
            Task<String> getCurrentToken = FirebaseMessaging.getInstance().getToken();

            try {

                Tasks.await(getCurrentToken);

                // Update the Strict Mode Policy To Handle Network Request
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

                if (getCurrentToken.getResult() != null) {

                    String currentToken = getCurrentToken.getResult();

                    // Load the previously saved registration values.
                    String lastToken = sharedPreferences.getString("FCMToken", "");
                    this.regID = sharedPreferences.getString("RegistrationID", null);
                    this.regTAGS = sharedPreferences.getString("RegistrationTags", "");

                    NotificationHub hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, globalVars);

                    // First run registers; later runs unregister and register again only if
                    // the token or tag list differs from the saved values.
                    if (this.regID == null) {
                        this.regID = hub.register(currentToken, hubTAGS).getRegistrationId();
                    } else if (!currentToken.equals(lastToken) || !this.regTAGS.equals(hubTAGS)) {
                        try {
                            hub.unregister();
                        } catch (Exception ignored) {
                        } // End Try/Catch
                        this.regID = hub.register(currentToken, hubTAGS).getRegistrationId();
                    } // end If (regID == null)

                    // Save values
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("RegistrationID", this.regID);
                    editor.putString("FCMToken", currentToken);
                    editor.putString("RegistrationTags", hubTAGS);
                    editor.apply();

                } // End IF getCurrentToken ...

            } catch (Exception e) {
                // No token or no hub: WorkManager runs the registration again later.
                return Result.retry();
            } // End Try/Catch

        } catch (Exception e) {
            return Result.failure();
        }

        return Result.success();

    } // End doWork Method

} // end class RegistrationIntentService ...
