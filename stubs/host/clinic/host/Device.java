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
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import clinic.api.ApiServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public final class Device {

    private static ApiServer api;
    private static ActivityController<? extends Activity> current;

    private Device() { }

    /**
     * Does the device's start-up part: what WorkManager's and Firebase's content providers would
     * do, which Robolectric leaves out.
     */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        // A device names the app's process after its package; WorkManager runs work only there.
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        FirebaseApp.clearInstancesForTest();
        try {
            // Firebase keeps its token store in a static field, which a new process starts
            // without, but which outlives Robolectric's application of an earlier run.
            Field store = FirebaseMessaging.class.getDeclaredField("store");
            store.setAccessible(true);
            store.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(app);
        return app;
    }

    /**
     * Starts the API stand-in at the app's endpoint (the api.url setting) with the given content
     * file, or when null the api.content setting's, or the shipped one.
     */
    public static void startApi(String contentFile) throws IOException {
        String file = contentFile != null ? contentFile : System.getProperty("api.content", "");
        try (InputStream content = file.isEmpty() ? Device.class.getResourceAsStream("/content.xml") : new FileInputStream(file)) {
            api = ApiServer.start(System.getProperty("api.url"), content);
        }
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
     * Waits up to the given time for the app to start another of its own activities, and opens
     * it; null when it started none. What it hands to the device (a permission request, the
     * dialer) is passed over.
     */
    public static Activity follow(long millis) {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent next = started(i -> i.getComponent() != null && i.getComponent().getPackageName().equals(app), millis);
        return next == null ? null : open(next);
    }

    /**
     * Waits up to the given time for the app to start an activity that fits, passing over the
     * others; null when it started none.
     */
    public static Intent started(Predicate<Intent> fits, long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (fits.test(intent)) found[0] = intent;
            }
            return found[0] != null;
        }, millis);
        return found[0];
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
        List<String> texts = texts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * The texts shown in the view and below it.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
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
