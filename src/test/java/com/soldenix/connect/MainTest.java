/*
 * Robolectric tests of Main. They cover the tab labels and headings, the up arrow across a detail
 * and back, and the global alert banner that opens its alert under tab 2 or stays hidden when the
 * alert is inactive. Others check that leaving settings keeps the saved groups, and that leaving
 * settings before a failed fetch is reported still opens the network error screen. The last checks
 * are that the global alert detail loads when pushed with false as the first flag, and that a date
 * dialog still shows its date once its static fields are cleared.
 */
package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import clinic.host.Device;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void shutdown() {
        Device.shutdown();
    }

    private static boolean upShown(Main main) {
        // The up arrow counts as shown when the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // display options.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void tabsHeadingsAndBackStack() throws Exception {
        Main main = App.main("3");
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabText)).getText().toString());
        }
        // Tab order sets the indexes used across these tests: 1 is Events, 2 Alerts, 3 Contacts
        // and 4 More.
        assertEquals(List.of("News", "Events", "Alerts", "Contacts", "More"), labels);
        assertEquals("News", App.heading(main));
        assertFalse(upShown(main));

        main.setCurrentTab(1);
        ViewGroup rows = App.shown(main).requireView().findViewById(R.id.layoutNewsEventsItemsContainer);
        assertEquals("Events", App.heading(main));
        // Event rows load asynchronously, so the test waits for at least one.
        assertTrue(Device.waitFor(() -> rows.getChildCount() > 0, 5000));
        rows.getChildAt(0).performClick();
        assertTrue(App.shown(main) instanceof NewsEventsDetail);
        assertTrue(upShown(main));

        // Back pops the detail, which should hide the up arrow and restore the Events heading.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(App.shown(main) instanceof NewsEvents);
        assertFalse(upShown(main));
        assertEquals("Events", App.heading(main));
    }

    @Test
    public void alertBannerShowsTheActiveAlertAndOpensIt() throws Exception {
        Main main = App.main("1");
        View banner = main.findViewById(R.id.layoutGlobalAlerts);
        assertTrue(banner.isShown());
        assertEquals("Boil water advisory for the north district until further notice.",
                ((TextView) main.findViewById(R.id.lblGlobalAlert)).getText().toString());

        banner.performClick();
        Device.settle(1500);
        // The banner switches to tab 2 (Alerts) and opens alert 301 there.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertTrue(App.shown(main) instanceof AlertDetail);
        assertEquals("301", App.shown(main).requireArguments().getString("Id"));
    }

    @Test
    public void menuSettingsKeepTheGroupsWhenLeftBeforeTheyLoad() throws Exception {
        Main main = App.main("3");
        main.showSettings();
        // Idling the main looper runs the pending fragment transaction before the content area is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realTabContent) instanceof GroupSelectFragment);
        assertFalse(main.findViewById(R.id.tabLayout).isShown());
        main.getOnBackPressedDispatcher().onBackPressed();
        // Leaving before the groups load must not overwrite the saved "3".
        assertEquals("3", ((Globals) main.getApplication()).getGroupRef());
    }

    @Test
    public void leavingMenuSettingsBeforeTheNetworkErrorScreenOpensIt() throws Exception {
        Main main = App.main("3");
        // The test leaves for tab 1.
        assertTrue(App.networkErrorAfterLeaving(main, main::showSettings, 1));
    }

    @Test
    public void theGlobalAlertDetailLoadsWithoutATransition() throws Exception {
        Main main = App.main("1");
        main.pushFragments("NewsTabGroup", "Alert", new AppAlertDetails(), false, true);
        Device.settle(1000);
        assertEquals("Boil water advisory for the north district until further notice.",
                ((TextView) main.findViewById(R.id.lblAlertDetail)).getText().toString());
    }

    @Test
    public void aDateDialogRecreatedInANewProcessShowsItsDate() throws Exception {
        Main main = App.main("1");
        // Calendar months are zero-based, so JUNE with day 4 is June 4, 2024.
        DateDialogFragment picker = DateDialogFragment.newInstance(main, R.string.general_all_day_event,
                new GregorianCalendar(2024, Calendar.JUNE, 4));
        // A new process starts with the static fields empty.
        DateDialogFragment.sContext = null;
        DateDialogFragment.sDate = null;
        picker.show(main.getSupportFragmentManager(), "date");
        // Idling runs the show transaction, so the dialog exists before requireDialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) picker.requireDialog();
        assertEquals(4, dialog.getDatePicker().getDayOfMonth());
    }

    @Test
    public void alertBannerHiddenWithoutAnActiveAlert() throws Exception {
        // Seniors' only global alert is inactive.
        Main main = App.main("3");
        // Group 3's only global alert is inactive, so the banner stays hidden.
        assertFalse(main.findViewById(R.id.layoutGlobalAlerts).isShown());
    }
}
