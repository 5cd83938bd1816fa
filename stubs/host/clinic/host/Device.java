/*
 * The device's part under Robolectric, which stands in for the phone: what a device does that
 * Robolectric leaves out (BUILD-NOTES.md). It starts the clinic API stand-in, initializes
 * WorkManager and Firebase as their content providers would, launches the app's launcher activity
 * and follows each activity that the app starts, letting the main looper run in step with real
 * time while the app's requests and threads finish. It also reads what a screen shows.
 */
package clinic.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import clinic.api.ApiServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public final class Device {

    private static ApiServer api;
    private static ActivityController<? extends Activity> current;

    private Device() { }

    /**
     * Starts the API stand-in at the app's endpoint (the api.url setting) with the given content
     * file, or the shipped one (or the api.content setting's) when null, and does the device's
     * start-up part.
     */
    public static Application boot(String contentFile) throws IOException {
        String file = contentFile != null ? contentFile : System.getProperty("api.content", "");
        try (InputStream content = file.isEmpty() ? Device.class.getResourceAsStream("/content.xml") : new FileInputStream(file)) {
            api = ApiServer.start(System.getProperty("api.url"), content);
        }
        Application app = RuntimeEnvironment.getApplication();
        WorkManager.initialize(app, new Configuration.Builder().build());
        FirebaseApp.initializeApp(app);
        return app;
    }

    public static void shutdown() {
        if (api != null) {
            api.stop();
            api = null;
        }
        current = null;
    }

    /**
     * Launches what the device's launcher would: the app's launcher activity.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Brings the activity that the intent names to the front, as the device does when the app
     * starts it.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        if (current != null) {
            current.pause().stop();
            if (current.get().isFinishing()) current.destroy();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            current = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current.get();
    }

    /**
     * Waits up to the given time for the app to start another activity, and opens it; null when
     * it started none.
     */
    public static Activity follow(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0] == null ? null : open(next[0]);
    }

    /**
     * Runs the main looper in step with real time until the condition holds or the time is up;
     * answers the condition.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    /**
     * Runs the main looper in step with real time for the given time.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The texts that the activity shows, and those of a dialog on top of it.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
