package com.soldenix.connect;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import clinic.host.Device;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @After
    public void shutdown() {
        Device.shutdown();
    }

    @Test
    public void alertsListTheGroupsAlertsAndOpenTheirDetail() throws Exception {
        Main main = App.main("1");
        main.setCurrentTab(2);
        View alerts = App.shown(main).requireView();
        assertEquals(List.of("Boil Water Advisory | Posted 05/21/2024", "Flu Vaccine Supply Restored | Posted 05/12/2024"),
                App.rows(alerts, R.id.layoutNewsEventsItemsContainer));

        ((ViewGroup) alerts.findViewById(R.id.layoutNewsEventsItemsContainer)).getChildAt(1).performClick();
        AlertDetail detail = (AlertDetail) App.shown(main);
        assertEquals("303", detail.requireArguments().getString("Id"));
        assertEquals("Alert Detail", App.heading(main));
    }
}
