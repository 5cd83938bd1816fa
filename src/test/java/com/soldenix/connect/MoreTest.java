package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import clinic.host.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @After
    public void shutdown() {
        Device.shutdown();
    }

    private static View open(Main main, int button) {
        main.setCurrentTab(4);
        App.shown(main).requireView().findViewById(button).performClick();
        return App.shown(main).requireView();
    }

    private static List<String> files(View screen) {
        RecyclerView list = screen.findViewById(R.id.listResources);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.lblResourceItemLabel)).getText().toString());
        }
        return titles;
    }

    private static Intent share(Main main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btnShare, 0);
        return Device.started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()), 1000).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void filesOpenFoldersAndDocuments() throws Exception {
        Main main = App.main("1,2");
        View top = open(main, R.id.btnMoreFiles);
        assertEquals(List.of("Forms", "Annual Reports", "Clinic Brochure"), files(top));

        ((RecyclerView) top.findViewById(R.id.listResources)).getChildAt(0).performClick();
        View forms = App.shown(main).requireView();
        assertEquals("Forms", App.heading(main));
        assertEquals(List.of("School Forms", "Patient Registration Form", "Immunization Record Request"), files(forms));

        ((RecyclerView) forms.findViewById(R.id.listResources)).getChildAt(1).performClick();
        WebContent document = (WebContent) App.shown(main);
        assertEquals("displayResource", document.requireArguments().getString("API_METHOD"));
        assertEquals("document", document.requireArguments().getString("TYPE"));
        assertTrue(main.getShareButtonVisibility());
        assertEquals("http://127.0.0.1:8765/files/registration.pdf", share(main).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmptyFolderSaysSoAndGoesBack() throws Exception {
        Main main = App.main("1");
        View top = open(main, R.id.btnMoreFiles);
        ((RecyclerView) top.findViewById(R.id.listResources)).getChildAt(1).performClick();
        View empty = App.shown(main).requireView();
        assertTrue(empty.findViewById(R.id.layoutResourcesNoItems).isShown());

        empty.findViewById(R.id.btnNoItemsGoBack).performClick();
        assertEquals(List.of("Forms", "Annual Reports", "Clinic Brochure"), files(App.shown(main).requireView()));
    }

    @Test
    public void mediaSwitchesTypeFiltersAndOpensTheSource() throws Exception {
        Main main = App.main("1,2,3");
        View media = open(main, R.id.btnMoreMedia);
        assertEquals(List.of("How to Wash Your Hands", "Checking Your Blood Pressure at Home"), mediaTitles(media));

        media.findViewById(R.id.btnMediaTypeAudio).performClick();
        Device.settle(1000);
        assertEquals(List.of("Flu Season Q&A", "Staying Active After 65"), mediaTitles(media));

        ((EditText) media.findViewById(R.id.txtMediaSearch)).setText("flu");
        assertEquals(List.of("Flu Season Q&A"), mediaTitles(media));

        ((ViewGroup) media.findViewById(R.id.layoutMediaItemsContainer)).getChildAt(0).performClick();
        WebView page = (WebView) App.shown(main).requireView();
        assertEquals("http://127.0.0.1:8765/media/801.mp3", shadowOf(page).getLastLoadedUrl());
    }

    private static List<String> mediaTitles(View media) {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = media.findViewById(R.id.layoutMediaItemsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.lblMediaItemHeadline)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void modulesDecideMoreAndEmptyMediaOpensSettings() throws Exception {
        Main main = App.main("1", "src/test/resources/audio-only.xml");
        main.setCurrentTab(4);
        View more = App.shown(main).requireView();
        assertFalse(more.findViewById(R.id.btnMoreElections).isShown());
        assertTrue(more.findViewById(R.id.btnMoreMedia).isShown());

        View media = open(main, R.id.btnMoreMedia);
        assertFalse(media.findViewById(R.id.layoutMediaTypes).isShown());
        assertTrue(media.findViewById(R.id.layoutNoItemsAvailable).isShown());
        media.findViewById(R.id.btnGroupsMain).performClick();
        assertTrue(App.shown(main) instanceof Settings);
    }

    @Test
    public void mediaRowsFollowTheLastOfTwoQuickFetches() throws Exception {
        Main main = App.main("1,2,3");
        View media = open(main, R.id.btnMoreMedia);
        media.findViewById(R.id.btnMediaTypeAudio).performClick();
        media.findViewById(R.id.btnMediaTypeVideos).performClick();
        Device.settle(1500);
        // The row tapped opens its own source, whichever answer came last.
        View row = ((ViewGroup) media.findViewById(R.id.layoutMediaItemsContainer)).getChildAt(0);
        String id = (String) row.getTag();
        row.performClick();
        assertTrue(shadowOf((WebView) App.shown(main).requireView()).getLastLoadedUrl().contains("/media/" + id + "."));
    }

    @Test
    public void aButtonEnabledAgainLooksEnabled() throws Exception {
        Main main = App.main("1");
        BgButtonStyle button = new BgButtonStyle(main);
        button.setBackground(new ColorDrawable(Color.RED));
        button.setEnabled(false);
        assertTrue(button.getBackground().getAlpha() < 255);
        button.setEnabled(true);
        assertEquals(255, button.getBackground().getAlpha());
    }

    private static void leaveBeforeTheNetworkError(int button) throws Exception {
        Main main = App.main("1");
        main.setCurrentTab(4);
        View more = App.shown(main).requireView();
        assertTrue(App.networkErrorAfterLeaving(main, () -> more.findViewById(button).performClick(), 0));
    }

    @Test
    public void leavingFilesBeforeTheNetworkErrorScreenOpensIt() throws Exception {
        leaveBeforeTheNetworkError(R.id.btnMoreFiles);
    }

    @Test
    public void leavingMediaBeforeTheNetworkErrorScreenOpensIt() throws Exception {
        leaveBeforeTheNetworkError(R.id.btnMoreMedia);
    }

    @Test
    public void leavingSettingsBeforeTheNetworkErrorScreenOpensIt() throws Exception {
        leaveBeforeTheNetworkError(R.id.btnMoreSettings);
    }

    @Test
    public void electionResultsListOpenAndRefreshEveryFiveMinutes() throws Exception {
        Main main = App.main("1");
        View elections = open(main, R.id.btnMoreElections);
        ViewGroup rows = elections.findViewById(R.id.layoutElectionsItemsContainer);
        assertEquals(List.of("Primary Election Results: Health Levy | Posted 05/14/2024",
                "General Election Results: Board of Health | Posted 11/07/2023"), App.rows(elections, R.id.layoutElectionsItemsContainer));

        View first = rows.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 2 && rows.getChildAt(0) != first, 5000));

        rows.getChildAt(1).performClick();
        ElectionsDetail detail = (ElectionsDetail) App.shown(main);
        assertEquals("602", detail.requireArguments().getString("Id"));
    }

    @Test
    public void electionsFollowANewFetchAndStopRefreshingWhenLeft() throws Exception {
        Main main = App.main("1");
        View elections = open(main, R.id.btnMoreElections);
        ((Globals) main.getApplication()).setGroupRef(new int[]{3});
        Main.refreshGroupContent = true;
        ((Elections) App.shown(main)).setupView();
        Device.settle(1000);
        assertEquals(List.of("Primary Election Results: Health Levy | Posted 05/14/2024"),
                App.rows(elections, R.id.layoutElectionsItemsContainer));

        ((ViewGroup) elections.findViewById(R.id.layoutElectionsItemsContainer)).getChildAt(0).performClick();
        ElectionsDetail detail = (ElectionsDetail) App.shown(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertSame(detail, App.shown(main));
    }

    @Test
    public void noElectionResultsShowTheServersMessage() throws Exception {
        Main main = App.main("");
        View elections = open(main, R.id.btnMoreElections);
        assertEquals("There are no election results for your groups at this time.",
                ((TextView) elections.findViewById(R.id.lblNoDataHeading)).getText().toString());
        elections.findViewById(R.id.btnGroupsMain).performClick();
        assertTrue(App.shown(main) instanceof More);
    }

    @Test
    public void webSiteSharesThePageShownAndPrivacyPolicyLoads() throws Exception {
        Main main = App.main("1");
        WebView site = open(main, R.id.btnMoreWebsite).findViewById(R.id.wvWebsite);
        assertEquals(AppConstants.WebSiteUrl, shadowOf(site).getLastLoadedUrl());
        site.loadUrl(AppConstants.WebSiteUrl + "/services");
        assertEquals(AppConstants.WebSiteUrl + "/services", share(main).getStringExtra(Intent.EXTRA_TEXT));

        main.getOnBackPressedDispatcher().onBackPressed();
        WebView policy = (WebView) open(main, R.id.btnMorePrivacyPolicy);
        assertEquals(AppConstants.PrivacyPolicyUrl, shadowOf(policy).getLastLoadedUrl());
    }

    @Test
    public void settingsSaveThePicksAndTheFeedsFollow() throws Exception {
        Main main = App.main("3");
        View settings = open(main, R.id.btnMoreSettings);
        LinearLayout groups = settings.findViewById(R.id.layoutGroupMainItemContainer);
        assertTrue(Device.waitFor(() -> groups.getChildCount() == 3, 5000));
        assertFalse(((SwitchCompat) groups.getChildAt(0).findViewById(R.id.swcGroupItem)).isChecked());
        assertTrue(((SwitchCompat) groups.getChildAt(2).findViewById(R.id.swcGroupItem)).isChecked());
        assertFalse(main.findViewById(R.id.layoutGlobalAlerts).isShown());

        ((SwitchCompat) groups.getChildAt(0).findViewById(R.id.swcGroupItem)).setChecked(true);
        ((SwitchCompat) groups.getChildAt(2).findViewById(R.id.swcGroupItem)).setChecked(false);
        settings.findViewById(R.id.btnGroupsMain).performClick();
        assertEquals(main.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((Globals) main.getApplication()).getGroupRef());
        assertFalse(WorkManager.getInstance(main).getWorkInfosByTag(RegistrationIntentService.class.getName()).get().isEmpty());
        assertTrue(Device.waitFor(() -> main.findViewById(R.id.layoutGlobalAlerts).isShown(), 5000));

        main.setCurrentTab(0);
        View news = App.shown(main).requireView();
        assertTrue(Device.waitFor(() -> App.rows(news, R.id.layoutNewsEventsItemsContainer).size() == 2, 5000));
        assertEquals(List.of("Clinic Extends Evening Hours | Posted 05/14/2024", "New Water Testing Kits Available | Posted 04/30/2024"),
                App.rows(news, R.id.layoutNewsEventsItemsContainer));
    }
}
