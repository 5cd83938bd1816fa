/*
 * Turns an incoming push payload into a system notification that opens the app, and sets the
 * launcher badge count when one is sent. onReceive reads the message, title, badge, category and
 * an optional image URL from the bundle. When an image URL is present it downloads the picture on
 * a new thread and then calls sendNotification; otherwise it calls sendNotification directly. The
 * receiving Context is kept in a field so sendNotification can reach the app's Globals, resources
 * and system services.
 */
package com.soldenix.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.io.InputStream;
import java.net.URL;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushHandler extends NotificationsHandler {

    /**
     * Overwritten on each onReceive; sendNotification may read it from the download thread.
     */
    private Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {

        this.ctx = context;

        // Get Values from Bundle
        String alert = bundle.getString("message");
        // A missing title falls back to the app default, and a missing badge, category or image
        // becomes null.
        String title = bundle.containsKey("title") ? bundle.getString("title") : AppConstants.PushNotificationDefaultTitle;
        String badge = bundle.containsKey("badge") ? bundle.getString("badge") : null;
        String category = bundle.containsKey("category") ? bundle.getString("category") : null;

        String image = bundle.containsKey("image") ? bundle.getString("image") : null;
        if (image != null) {
            // Download image then send notification.
            new Thread(() -> {
                Bitmap myBitmap = null;
                // A failed download or decode leaves the bitmap null, and the notification still
                // goes out with the launcher icon.
                try (InputStream in = new URL(image).openConnection().getInputStream()) {
                    myBitmap = BitmapFactory.decodeStream(in);
                } catch (Exception ignore) {
                } // End Try/Catch
                sendNotification(alert, title, badge, category, myBitmap);
            }).start();
        } else {
            // Send notification without image.
            sendNotification(alert, title, badge, category, null);
        } // end IF image != null.

    } // End OnReceive Method

    // Send notification method
    private void sendNotification(String message, String title, String badge, String category, Bitmap image) {

        // The same random value serves as the PendingIntent request code and as the notification
        // id, so pushes do not share one fixed id that would replace earlier notifications.
        int RequestCode = Globals.getRandomNumber(0, 1000000000);

        Globals globalVars = (Globals) this.ctx.getApplicationContext();

        // With no group reference stored, a tap opens Splash; otherwise it opens Main. The extras
        // mark the launch as coming from a notification and carry its category.
        Intent notificationIntent = (globalVars.getGroupRef() == null) ? new Intent(this.ctx, Splash.class) : new Intent(this.ctx, Main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("nhLoaded", true);
        notificationIntent.putExtra("nhCategory", category);

        NotificationManager notificationManager = (NotificationManager)this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE keeps its extras from being
        // changed by other apps.
        PendingIntent contentIntent = PendingIntent.getActivity(this.ctx, RequestCode, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Creating the channel on each call is harmless: for an existing id the system keeps the
        // user's importance and sound settings.
        NotificationChannel notificationChannel = new NotificationChannel(AppConstants.PushNotificationChannelId, AppConstants.PushNotificationChannelName, NotificationManager.IMPORTANCE_HIGH);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        } // end IF notificationMgr ...

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.ctx, AppConstants.PushNotificationChannelId)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(image == null ? BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher) : image)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri)
                .setContentText(message);
        mBuilder.setColor(ContextCompat.getColor(this.ctx, R.color.PushNotificationColor));
        mBuilder.setContentIntent(contentIntent);

        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        if (notificationManager != null) {
            notificationManager.notify(RequestCode, mBuilder.build());
        } // end IF notificationMgr ...

        // If badge == null, don't display it.
        try {
            if (badge != null) {
                // A non-numeric badge makes parseInt throw; the exception is ignored and no badge
                // count is applied.
                ShortcutBadger.applyCount(this.ctx, Integer.parseInt(badge));
            } // end IF badge != null...
        } catch (Exception ignore) {
        } // End of Try/Catch

    } // End SendNotification Method

    private int getNotificationIcon() {
        return R.drawable.notification_icon;
    } // End getNotificationIcon Method

} // end class PushHandler ...
