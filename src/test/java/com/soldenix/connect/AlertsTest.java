/*
 * Robolectric tests of the Alerts tab, which is tab 2. They check that a saved group lists its
 * alerts and that a row opens its detail, that the Main banner's click is off while that detail
 * shows, and that a refresh after an empty feed fills the list. A further test checks that leaving
 * the tab before a failed fetch is reported still opens the network error screen.
 */
package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // Runs after every test, whether it passed or failed.
        Device.shutdown();
    }

    @Test
    public void alertsListTheGroupsAlertsAndOpenTheirDetail() throws Exception {
        Main main = App.main("1");
        // Each row's texts are joined with " | " by App.rows, hence the expected strings.
        main.setCurrentTab(2);
        View alerts = App.shown(main).requireView();
        assertEquals(List.of("Boil Water Advisory | Posted 05/21/2024", "Flu Vaccine Supply Restored | Posted 05/12/2024"),
                App.rows(alerts, R.id.layoutNewsEventsItemsContainer));

        ((ViewGroup) alerts.findViewById(R.id.layoutNewsEventsItemsContainer)).getChildAt(1).performClick();
        // Clicking child 1, the second row, should open the alert whose Id is "303".
        AlertDetail detail = (AlertDetail) App.shown(main);
        assertEquals("303", detail.requireArguments().getString("Id"));
        assertEquals("Alert Detail", App.heading(main));
        // The banner's click is off while the detail shows, and back on after it.
        assertFalse(main.isActiveAlertOnClick());
        // Back pops the detail, and App.shown settles before the banner is checked again.
        main.getOnBackPressedDispatcher().onBackPressed();
        App.shown(main);
        assertTrue(main.isActiveAlertOnClick());
    }

    @Test
    public void alertsFollowARefreshAfterAnEmptyFeed() throws Exception {
        // With no saved groups the feed is empty, so only the no-items panel shows.
        Main main = App.main("");
        main.setCurrentTab(2);
        Alerts alerts = (Alerts) App.shown(main);
        View view = alerts.requireView();
        assertTrue(view.findViewById(R.id.layoutNoItemsAvailable).isShown());

        ((Globals) main.getApplication()).setGroupRef(new int[]{1});
        // Group 1 is saved first so that refreshData fetches its alerts; the settle gives the
        // fetch time to finish.
        alerts.refreshData();
        Device.settle(1000);
        assertFalse(view.findViewById(R.id.layoutNoItemsAvailable).isShown());
        assertTrue(view.findViewById(R.id.vpNewsEventsFeatured).isShown());
        assertEquals(List.of("Boil Water Advisory | Posted 05/21/2024", "Flu Vaccine Supply Restored | Posted 05/12/2024"),
                App.rows(view, R.id.layoutNewsEventsItemsContainer));
    }

    @Test
    public void leavingAlertsBeforeTheNetworkErrorScreenOpensIt() throws Exception {
        Main main = App.main("1");
        // The test leaves for tab 0.
        assertTrue(App.networkErrorAfterLeaving(main, () -> main.setCurrentTab(2), 0));
    }
}
