/*
 * Application subclass holding process-wide state and helpers for every screen. onCreate sets up
 * the static image loader once per process, and a plain field records whether initialization has
 * run. The followed groups round-trip through shared preferences: toIntArray turns a list into the
 * int[] that setGroupRef comma-joins and saves, getGroupRef reads the raw text back, and
 * getGroupRefAsIntArray parses it into ids. SaveNewContact builds one batch of contacts-provider
 * inserts, with contactData and addPhone adding the data rows. The static helpers cover fonts, the
 * keyboard, random numbers, date text and a permission dialog.
 */
package com.soldenix.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Application state shared by every screen: whether Splash has run, the groups the user follows
 * (kept in the shared preferences under "GroupRef" as comma-separated ids) and common helpers.
 */
public class Globals extends Application {

	/**
	 * Static so view code can reach it without a Globals reference; it is assigned only in
	 * onCreate, so it is null until the Application has been created.
	 */
	public static ImageLoader imageLoader;

	/**
	 * Held only in memory, so a new process starts with false again, unlike the groups, which live
	 * in preferences.
	 */
	private boolean isInitialized = false;

	@Override
	public void onCreate() {
		// The superclass call must come first, as Android requires for Application.onCreate.
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean getIsInitialized() { return isInitialized; }
	public void setInitialized(boolean initialized) { isInitialized = initialized; }

	/**
	 * Unboxes each element in order, so a null element throws NullPointerException; an empty list
	 * gives an empty array.
	 */
	public int[] toIntArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Saves the followed groups as the comma-separated text that Splash parses.
	 */
	public void setGroupRef(int[] groupRef) {
		// A comma goes only between ids, so {1, 3} is saved as "1,3" and an empty array is saved
		// as "", not as a missing value.
		StringBuilder text = new StringBuilder();
		for (int id : groupRef) {
			if (text.length() > 0) text.append(",");
			text.append(id);
		}
		// apply() writes to disk in the background, but the in-memory preferences change at once,
		// so an immediate getGroupRef already sees the new text.
		getSharedPreferences(AppConstants.SharedPrefName, Context.MODE_PRIVATE).edit().putString("GroupRef", text.toString()).apply();
	}

	/**
	 * The followed groups as comma-separated ids, or null when none were ever saved.
	 */
	public String getGroupRef() {
		// The null default lets callers tell groups that were never saved apart from an empty
		// list, which setGroupRef stores as "".
		return getSharedPreferences(AppConstants.SharedPrefName, Context.MODE_PRIVATE).getString("GroupRef", null);
	}

	public Integer[] getGroupRefAsIntArray() {
		List<Integer> ids = new ArrayList<>();
		String groupRef = getGroupRef();
		// Both null and "" yield no ids; splitting "" would give one empty piece that parseInt
		// rejects. Each piece is trimmed, so "1, 3" gives [1, 3], while a non-numeric piece throws
		// NumberFormatException.
		if (groupRef != null && !groupRef.isEmpty()) {
			for (String id : groupRef.split(",")) {
				ids.add(Integer.parseInt(id.trim()));
			}
		}
		return ids.toArray(new Integer[0]);
	}

	/**
	 * Registers the push tags for the current groups again.
	 */
	public void updateGroupRefNotificationTags() {
		// Each call enqueues a new one-off request; WorkManager runs it later in the background,
		// so the tags are not yet updated when this returns.
		WorkManager.getInstance(getApplicationContext()).enqueue(new OneTimeWorkRequest.Builder(RegistrationIntentService.class).build());
	}

	/**
	 * Adds a contact to the device; answers whether it was saved.
	 */
	public boolean SaveNewContact(String name, String mobilePhone, String homePhone, String workPhone, String email, String company, String jobTitle) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// Operation 0 creates the raw contact with no account; every data row below points back to
		// this operation's result.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		ops.add(contactData(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		// Each phone row is added only for a non-empty number, so an unknown number leaves no row
		// rather than an empty one.
		addPhone(ops, mobilePhone, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		addPhone(ops, homePhone, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		addPhone(ops, workPhone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		if (email != null && !email.isEmpty()) {
			ops.add(contactData(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
		}
		// Unlike the phones and email, the organization row is always added, even when company and
		// jobTitle are null.
		ops.add(contactData(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
				.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle)
				.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
		try {
			// Any exception thrown by the provider, such as a refused insert, makes the method
			// return false instead of propagating.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The back reference to result 0 takes the id of the raw contact inserted first, so this
	 * builder is valid only in a batch whose first operation is that insert.
	 */
	private static ContentProviderOperation.Builder contactData(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}

	private static void addPhone(List<ContentProviderOperation> ops, String number, int type) {
		if (number != null && !number.isEmpty()) {
			ops.add(contactData(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).build());
		}
	}

	/**
	 * Sets the typeface of every TextView below the given view group.
	 */
	public static void applyCustomFont(ViewGroup viewGroup, Typeface typeface) {
		// Walks the tree depth first, recursing into nested groups. Buttons and EditTexts are
		// TextView subclasses and get the typeface too, while the group passed in is never changed
		// itself.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				applyCustomFont((ViewGroup) child, typeface);
			} else if (child instanceof TextView) {
				((TextView) child).setTypeface(typeface);
			}
		}
	}

	public static void hideSoftKeyboard(View view) {
		// getSystemService can return null, so the check avoids a NullPointerException; the flags
		// value 0 hides the keyboard with no special conditions.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int getRandomNumber(int min, int max) {
		// The bound is the size of the range: for min 1 and max 6, nextInt(6) gives 0 to 5, and
		// adding 1 gives 1 to 6. When max is less than min, the bound is zero or negative and
		// nextInt throws IllegalArgumentException.
		return new Random().nextInt(max - min + 1) + min;
	}

	/**
	 * The letters of the contacts side index, in order.
	 */
	public static String getListSideIndex() {
		return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	}

	/**
	 * A feed's MM/dd/yyyy date written out in full, e.g. "Monday, March 2, 2026"; any other text
	 * is given back as it is.
	 */
	public static String getFullDateString(String date) {
		// Parses with the US pattern and then formats, so "05/21/2024" becomes "Tuesday, May 21,
		// 2024"; a ParseException or a null date falls into the catch.
		try {
			return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US)
					.format(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	public static void showPermissionsRationaleDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
		// The OK button runs okListener, while the negative button's null listener only dismisses
		// the dialog; it shows at once, so the activity must still be active.
		new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
				.setMessage(message)
				.setPositiveButton(R.string.general_msg_ok, okListener)
				.setNegativeButton(R.string.general_msg_no, null)
				.show();
	}
}
