/*
 * The start: runs the app under Robolectric, its host here, against the clinic API stand-in
 * (mvn test -Dtest=Start, optionally -Dapi.content=FILE). It launches the launcher activity,
 * follows each activity that the app starts, writes a PNG of each screen into target/screens and
 * prints the texts it shows.
 */
package clinic.host;

import android.app.Activity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.boot();
        Device.startApi(null);
        Activity screen = Device.launch();
        for (int n = 1; screen != null; n++) {
            Device.settle(3000);
            File png = Device.screenshot(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
            for (String text : Device.texts(screen)) System.out.println("   " + text);
            screen = Device.follow(6000);
        }
    }

    @After
    public void stop() {
        Device.shutdown();
    }
}
