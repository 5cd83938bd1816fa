package com.soldenix.connect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import clinic.host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void shutdown() {
        Device.shutdown();
    }

    @Test
    public void launchShowsTheAppVersion() {
        Activity splash = Device.launch();

        assertEquals(Splash.class, splash.getClass());
        assertEquals("version 2.0", ((TextView) splash.findViewById(R.id.lblSplashVersion)).getText().toString());
    }
}
