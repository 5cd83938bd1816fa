package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import clinic.host.Device;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsEventsTest {

    @After
    public void shutdown() {
        Device.shutdown();
    }

    private static int stripe(View row) {
        return ((ColorDrawable) row.findViewById(R.id.layoutNewsEventsItemWrap).getBackground()).getColor();
    }

    @Test
    public void newsShowsFeaturedAndStripedItemsAndTheDetailShares() throws Exception {
        Main main = App.main("3");
        View news = App.shown(main).requireView();
        assertEquals(2, ((ViewPager) news.findViewById(R.id.vpNewsEventsFeatured)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) news.findViewById(R.id.layoutNewsEventsFeaturedBullets)).getChildCount());
        assertEquals(List.of("Free Blood Pressure Checks & Advice | Posted 05/20/2024", "Clinic Extends Evening Hours | Posted 05/14/2024"),
                App.rows(news, R.id.layoutNewsEventsItemsContainer));
        ViewGroup rows = news.findViewById(R.id.layoutNewsEventsItemsContainer);
        assertEquals(ContextCompat.getColor(main, R.color.TableStripeEven), stripe(rows.getChildAt(0)));
        assertEquals(ContextCompat.getColor(main, R.color.TableStripeOdd), stripe(rows.getChildAt(1)));

        rows.getChildAt(0).performClick();
        NewsEventsDetail detail = (NewsEventsDetail) App.shown(main);
        assertEquals("103", detail.requireArguments().getString("Id"));
        assertFalse(main.getShareButtonVisibility());

        // The page finishing its load shows the share button, which shares the item's address.
        WebView page = detail.requireView().findViewById(R.id.wvNewsEventsDetail);
        shadowOf(page).getWebViewClient().onPageFinished(page, AppConstants.XMLResourceRootUrl);
        assertTrue(main.getShareButtonVisibility());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btnShare, 0);
        Intent chooser = Device.started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()), 1000);
        assertEquals("http://127.0.0.1:8765/news/103",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noNewsShowsTheEmptyStateWhoseButtonOpensSettings() throws Exception {
        Main main = App.main("");
        View news = App.shown(main).requireView();
        assertTrue(news.findViewById(R.id.layoutNoItemsAvailable).isShown());

        news.findViewById(R.id.btnGroupsMain).performClick();
        assertTrue(App.shown(main) instanceof Settings);
        assertFalse(main.findViewById(R.id.tabLayout).isShown());
    }

    @Test
    public void newsFollowsEachFetchAfterAnEmptyOne() throws Exception {
        Main main = App.main("");
        NewsEvents news = (NewsEvents) App.shown(main);
        View view = news.requireView();
        assertTrue(view.findViewById(R.id.layoutNoItemsAvailable).isShown());

        // A refresh for other groups brings items and featured ones.
        ((Globals) main.getApplication()).setGroupRef(new int[]{3});
        news.refreshData();
        Device.settle(1000);
        assertFalse(view.findViewById(R.id.layoutNoItemsAvailable).isShown());
        assertTrue(view.findViewById(R.id.vpNewsEventsFeatured).isShown());
        assertEquals(List.of("Free Blood Pressure Checks & Advice | Posted 05/20/2024", "Clinic Extends Evening Hours | Posted 05/14/2024"),
                App.rows(view, R.id.layoutNewsEventsItemsContainer));

        // A fetch that the refresh flag asks for while the rows stand replaces them.
        ((Globals) main.getApplication()).setGroupRef(new int[]{1});
        Main.refreshGroupContent = true;
        news.setupView();
        Device.settle(1000);
        assertEquals(List.of("Clinic Extends Evening Hours | Posted 05/14/2024", "New Water Testing Kits Available | Posted 04/30/2024"),
                App.rows(view, R.id.layoutNewsEventsItemsContainer));
    }

    @Test
    public void leavingEventsBeforeTheNetworkErrorScreenOpensIt() throws Exception {
        Main main = App.main("2");
        assertTrue(App.networkErrorAfterLeaving(main, () -> main.setCurrentTab(1), 0));
    }

    @Test
    public void eventsSayWhenAndAddToTheCalendar() throws Exception {
        Main main = App.main("2");
        main.setCurrentTab(1);
        View events = App.shown(main).requireView();
        assertEquals(List.of("Back-to-School Shot Clinic | When: 06/04/2024 | From 09:00 AM to 11:30 AM",
                        "County Health Fair | When: 06/15/2024 | All day event"),
                App.rows(events, R.id.layoutNewsEventsItemsContainer));

        ((ViewGroup) events.findViewById(R.id.layoutNewsEventsItemsContainer)).getChildAt(0).performClick();
        View detail = App.shown(main).requireView();
        detail.findViewById(R.id.btnNewsEventsAddToCalendar).performClick();
        Intent insert = Device.started(i -> Intent.ACTION_INSERT.equals(i.getAction()), 1000);
        assertNotNull(insert);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        assertEquals(format.parse("06/04/2024 09:00 AM").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("06/04/2024 11:30 AM").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Back-to-School Shot Clinic", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Walk-in immunizations for school-age children.", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertFalse(insert.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY));
    }

    @Test
    public void anEventDateThatCannotBeReadShowsTheErrorToast() throws Exception {
        Main main = App.main("2");
        Bundle event = new Bundle();
        event.putString("ContentType", "EventsTabGroup");
        event.putString("Id", "202");
        event.putString("Date", "June 4");
        event.putString("StartTime", "09:00 AM");
        event.putString("EndTime", "11:30 AM");
        NewsEventsDetail detail = new NewsEventsDetail();
        detail.setArguments(event);
        main.pushFragments("NewsTabGroup", "News", detail, false, true);

        App.shown(main).requireView().findViewById(R.id.btnNewsEventsAddToCalendar).performClick();
        assertEquals(main.getString(R.string.error_unexpected_text), ShadowToast.getTextOfLatestToast());
    }
}
