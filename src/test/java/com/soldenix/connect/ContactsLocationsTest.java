/*
 * Robolectric tests of the Contacts tab (tab 3) and of Locations, reached from the More tab (tab
 * 4). They check list order, side-index jumps, search filtering and detail fields, the dial and
 * email intents, and a detail whose arguments lack the photo key. Two contacts providers are
 * registered under ContactsContract.AUTHORITY so that Globals.SaveNewContact's applyBatch reaches
 * them: one records inserts, the other refuses them. Permission requests are answered by calling
 * onRequestPermissionsResult directly. The Locations test ends with the map screen's location
 * request being refused.
 */
package com.soldenix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import clinic.host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsLocationsTest {

    /**
     * The device's contacts provider, as far as the test needs it: keeps what is inserted.
     */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Static so the test can read it after the app has saved; it outlives each test and is
         * cleared in shutdown, or one test's inserts would leak into the next.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Each insert is kept in arrival order. The returned id is the list size, so the raw
         * contact insert gets id 1, which later rows can use as their back reference.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }
        /**
         * Nothing reads contacts back in these tests, so queries and the other operations do
         * nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A contacts provider that refuses every insert.
     */
    public static class RefusingContactsProvider extends ContactsProvider {
        /**
         * The exception leaves applyBatch, and SaveNewContact catches it and returns false, which
         * leads to the error toast checked below.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            throw new IllegalStateException("refused");
        }
    }

    @After
    public void shutdown() {
        Device.shutdown();
        ContactsProvider.inserted.clear();
    }

    /**
     * Adapter items are keyed maps; only their "NAME" value is compared.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactsLocationsAdapter) list.getAdapter()).getItem(i).get("NAME"));
        }
        return names;
    }

    /**
     * The list's adapter appears only after the contacts have loaded, so this waits up to 5000 ms
     * for it.
     */
    private static View contacts(Main main) {
        main.setCurrentTab(3);
        View contacts = App.shown(main).requireView();
        Device.waitFor(() -> ((ListView) contacts.findViewById(R.id.listContactsLocations)).getAdapter() != null, 5000);
        return contacts;
    }

    /**
     * Builds the row's view on the spot and clicks it with the row index as both position and id,
     * then returns the screen that the click opens.
     */
    private static View openRow(Main main, View screen, int row) {
        ListView list = screen.findViewById(R.id.listContactsLocations);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return App.shown(main).requireView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsListSearchSideIndexAndDetail() throws Exception {
        Main main = App.main("1,2,3");
        View contacts = contacts(main);
        ListView list = contacts.findViewById(R.id.listContactsLocations);
        assertEquals(List.of("Anna Baker", "Daniel Kim", "Marcus Ortiz", "Grace Whitfield"), names(list));

        ViewGroup sideIndex = contacts.findViewById(R.id.layoutContactsLocationsSideIndex);
        // 'O' is at index 14 of the side-index letters, so child 14 is clicked; the list should
        // then select position 2, the third name.
        sideIndex.getChildAt("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('O')).performClick();
        Device.settle(200);
        assertEquals(2, list.getSelectedItemPosition());

        ((EditText) contacts.findViewById(R.id.txtContactsLocationsSearch)).setText("kim");
        // Filtering runs asynchronously, so the test waits until one row remains for "kim".
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 1, 3000));
        assertEquals(List.of("Daniel Kim"), names(list));

        View detail = openRow(main, contacts, 0);
        assertEquals("Daniel Kim", text(detail, R.id.lblContactsLocationsLine1));
        assertEquals("Not Available", text(detail, R.id.lblContactsLocationsLine3));
        assertEquals("dkim@clinic.example", text(detail, R.id.lblContactsLocationsLine4));
        assertEquals("Grafton, WV", text(detail, R.id.lblContactsLocationsLine5));

        // No phone: Call dials the cell number.
        detail.findViewById(R.id.btnContactsLocationsActionsCall).performClick();
        // The dial intent carries a tel: URI built from the cell number's digits.
        assertEquals(Uri.parse("tel:3045550184"), Device.started(i -> Intent.ACTION_DIAL.equals(i.getAction()), 1000).getData());
        detail.findViewById(R.id.btnContactsLocationsActionsEmail).performClick();
        // Email goes through a chooser, and the real SENDTO intent sits inside it as EXTRA_INTENT.
        Intent mail = Device.started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()), 1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void contactDetailFormatsThePhoneAndDisablesEmailWithoutOne() throws Exception {
        Main main = App.main("3");
        View detail = openRow(main, contacts(main), 1);
        assertEquals("Grace Whitfield", text(detail, R.id.lblContactsLocationsLine1));
        // The stored digits are shown in the (xxx) xxx-xxxx form.
        assertEquals("(304) 555-0103", text(detail, R.id.lblContactsLocationsLine3));
        assertFalse(detail.findViewById(R.id.btnContactsLocationsActionsEmail).isEnabled());
    }

    @Test
    public void aDetailWithoutAPhotoKeyShowsThePlaceholder() throws Exception {
        Main main = App.main("1");
        openRow(main, contacts(main), 0);
        // The arguments of a contact's detail, less the photo key.
        Bundle args = new Bundle(App.shown(main).requireArguments());
        args.remove("Image");
        ContactsLocationsDetail detail = new ContactsLocationsDetail();
        detail.setArguments(args);
        main.pushFragments("ContactsTabGroup", "Details", detail, true, true);
        assertEquals("Anna Baker", text(App.shown(main).requireView(), R.id.lblContactsLocationsLine1));
        assertTrue(App.shown(main).requireView().findViewById(R.id.lblContactsLocationsDetailPhotoPlaceholder).isShown());
    }

    @Test
    public void leavingContactsBeforeTheNetworkErrorScreenOpensIt() throws Exception {
        Main main = App.main("1");
        // The test leaves for tab 0.
        assertTrue(App.networkErrorAfterLeaving(main, () -> main.setCurrentTab(3), 0));
    }

    @Test
    public void addAsksForThePermissionThenSavesTheContact() throws Exception {
        // Registered before the app launches, so the save reaches this recording provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Main main = App.main("1");
        View detail = openRow(main, contacts(main), 0);

        detail.findViewById(R.id.btnContactsLocationsActionsAdd).performClick();
        // The permission dialog is never shown here, so the test takes the last request, grants
        // the permission, and delivers the result itself.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_CONTACTS), List.of(request.requestedPermissions));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(main.getString(R.string.contact_created_successfully), ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        for (ContentValues values : ContactsProvider.inserted) {
            // In the Data table, data1 holds the name, the phone number, the email address and the
            // company, and data4 holds the job title; the raw contact row has neither. The
            // expected list therefore follows the batch order in SaveNewContact, with one phone
            // row for one known number.
            for (String key : new String[]{"data1", "data4"}) {
                if (values.getAsString(key) != null) saved.add(values.getAsString(key));
            }
        }
        assertEquals(List.of("Anna Baker", "3045550101", "abaker@clinic.example", "County Clinic", "Public Health Nurse"), saved);
    }

    @Test
    public void addSaysWhenTheContactCannotBeSaved() throws Exception {
        Robolectric.setupContentProvider(RefusingContactsProvider.class, ContactsContract.AUTHORITY);
        Main main = App.main("1");
        // The permission is granted up front, so Add goes straight to saving, and the refusing
        // provider makes it fail.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        View detail = openRow(main, contacts(main), 0);
        detail.findViewById(R.id.btnContactsLocationsActionsAdd).performClick();
        assertEquals(main.getString(R.string.contact_created_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationsShowTheAddressAndTheMapAsksForLocation() throws Exception {
        Main main = App.main("1,2");
        main.setCurrentTab(4);
        App.shown(main).requireView().findViewById(R.id.btnMoreLocations).performClick();
        View locations = App.shown(main).requireView();
        Device.waitFor(() -> ((ListView) locations.findViewById(R.id.listContactsLocations)).getAdapter() != null, 5000);
        assertEquals("Locations", App.heading(main));
        assertEquals(List.of("Main Clinic", "Mobile Clinic Stop"), names(locations.findViewById(R.id.listContactsLocations)));

        // Row 1 has no map, so its map link stays hidden.
        View noMap = openRow(main, locations, 1);
        assertFalse(noMap.findViewById(R.id.layoutContactLocationsMapActionsLink).isShown());
        main.getOnBackPressedDispatcher().onBackPressed();

        // The view shown after going back is read again instead of reusing locations.
        View detail = openRow(main, App.shown(main).requireView(), 0);
        assertEquals("100 Main Street", text(detail, R.id.txtContactsLocationsLocationDetailsLine1));
        assertEquals("26354", text(detail, R.id.txtContactsLocationsLocationDetailsLine4));
        detail.findViewById(R.id.layoutContactLocationsMapActionsLink).performClick();
        View map = App.shown(main).requireView();
        assertTrue(App.shown(main) instanceof GoogleMaps);

        // Location access refused: the panel that asks for it again shows.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(request.requestedPermissions));
        // Both location permissions are denied, which should reveal the panel that asks again.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(map.findViewById(R.id.googleMapsLocationPermissionContainer).isShown());
    }
}
