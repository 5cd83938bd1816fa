package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import clinic.host.Device;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void shutdown() {
        Device.shutdown();
        Main.notificationAction = false;
        Main.notificationActionCategory = "";
    }

    /**
     * Delivers a push the way the device does, and answers the notification it posted.
     */
    private static Notification deliver(String message, String category) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message).putExtra("category", category).putExtra("badge", "2"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(Device.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 2000));
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /**
     * Opens Main the way the notification's tap does.
     */
    private static Main push(String category) {
        Main main = (Main) Device.open(shadowOf(deliver("Something new", category).contentIntent).getSavedIntent());
        Device.settle(1500);
        return main;
    }

    @Test
    public void aPushPostsANotificationThatOpensItsItem() throws Exception {
        App.main("3");
        Notification notification = deliver("Free blood pressure checks", "news|103");
        assertEquals(AppConstants.PushNotificationChannelId, notification.getChannelId());
        assertEquals(AppConstants.PushNotificationDefaultTitle, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free blood pressure checks", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        assertEquals("news|103", tap.getStringExtra("nhCategory"));

        Main main = (Main) Device.open(tap);
        Device.settle(1500);
        assertTrue(App.shown(main) instanceof NewsEventsDetail);
        assertEquals("103", App.shown(main).requireArguments().getString("Id"));
    }

    @Test
    public void electionResultsAndAudioOpenThroughMore() throws Exception {
        App.main("1");
        Main main = push("election results|601");
        assertTrue(App.shown(main) instanceof ElectionsDetail);
        assertEquals("601", App.shown(main).requireArguments().getString("Id"));

        main = push("audio|801");
        assertEquals("http://127.0.0.1:8765/media/801.mp3", shadowOf((WebView) App.shown(main).requireView()).getLastLoadedUrl());
    }

    @Test
    public void anAlertPushOpensTheGlobalAlert() throws Exception {
        App.main("1");
        Main main = push("alert");
        assertTrue(App.shown(main) instanceof AlertDetail);
        assertEquals("301", App.shown(main).requireArguments().getString("Id"));
    }

    /**
     * Puts the token that Firebase holds on the device in its own store.
     */
    private static void holdToken(Main main) {
        main.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + main.getString(R.string.gcm_defaultSenderId) + "|*",
                        "{\"token\":\"token-1\",\"appVersion\":\"200\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
    }

    @Test
    public void theRegistrationWorkEndsOnlyOnceRegistered() throws Exception {
        Main main = App.main("2");
        holdToken(main);
        RegistrationIntentService work = new RegistrationIntentService(main.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                List.of(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));
        // WorkManager runs the work on its own thread; the main thread is not run meanwhile.
        assertEquals(ListenableWorker.Result.success(), Executors.newSingleThreadExecutor().submit(work::doWork).get());
        assertEquals("groupRef_2,deviceID_ANDROID,pushType_fcmV1",
                PreferenceManager.getDefaultSharedPreferences(main).getString("RegistrationTags", null));
    }

    @Test
    public void newTokensAndGroupsRegisterWithTheHub() throws Exception {
        Main main = App.main("1,3");
        holdToken(main);

        Robolectric.buildService(PushIDService.class).create().get().onNewToken("token-1");
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(Device.waitFor(() -> saved.contains("RegistrationID"), 5000));
        assertEquals("token-1", saved.getString("FCMToken", null));
        assertEquals("groupRef_1,groupRef_3,deviceID_ANDROID,pushType_fcmV1", saved.getString("RegistrationTags", null));
        String first = saved.getString("RegistrationID", null);

        ((Globals) main.getApplication()).setGroupRef(new int[0]);
        ((Globals) main.getApplication()).updateGroupRefNotificationTags();
        assertTrue(Device.waitFor(() -> saved.getString("RegistrationTags", "").startsWith("groupRef_NONE"), 5000));
        assertNotEquals(first, saved.getString("RegistrationID", null));
    }
}
