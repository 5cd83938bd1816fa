package com.soldenix.connect;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.Stack;

public class Main extends AppCompatActivity {
	private ActionBar actionBar;
	private MenuItem btnShare, btnSearch, btnSettings;
	public static Typeface arialTypeface, titilliumTypeface;
	public static Boolean isVisible = false, notificationAction = false, refreshGroupContent = false;
	public static String notificationActionCategory = "";
	private boolean searchMenuItemReady = false, activeAlert, activeAlertOnClick;
	private String mCurrentTab;
	private String notificationType = "", alertId = "", notificationTypeId = "";
	private View decorView, mView;
	private LayoutInflater inflater;
	private ModuleData moduleData;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private final String[] availableTabs = new String[]{"news", "events", "alerts", "contacts", "more"};
	private final ArrayList<String> moreTabItems = new ArrayList<>();
	private HashMap<String, Stack<Fragment>> mStacks;
	private HashMap<String, ArrayList<String>> mTabFragmentTitles;
	private HashMap<String, HashMap<String, String>> mTabFragmentSearchQueries;
	private RelativeLayout layoutGlobalAlerts;
	private TextView txtViewHeading;
	private TabHost mTabHost;
	private TabLayout mTabLayout;
	private ProgressBar mainProgress;
	private SearchView searchMenuItemView;
	private WindowInsetsControllerCompat insetsController;
	private Alerts alerts;

	/**
	 * Set share button visibility
	 *
	 * @param visible Visibility
	 */
	public void setShareButtonVisible(boolean visible) {
		// Unlike setShareMenuItemVisible, this assumes the options menu has already been created.
		btnShare.setVisible(visible);
	}

	public boolean getShareButtonVisibility() {
		return btnShare.isVisible();
	}

	/**
	 * Set share button on click listener method
	 *
	 * @param menuItemClickListener Listener or method
	 */
	public void setShareButtonOnClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
		btnShare.setOnMenuItemClickListener(menuItemClickListener);
	}

	/**
	 * Sets an immersive full-screen Activity mode
	 */
	public void hideActionBarAndNavigation() {
		// Hide action bar
		actionBar.hide();

		// Hide the system bars, showing them transiently on swipe
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// The bars stay hidden and reappear only briefly when the user swipes from an edge.
		insetsController.hide(WindowInsetsCompat.Type.systemBars());
		insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}

	/**
	 * Show navigation bars
	 */
	public void showActionBarAndNavigation() {
		// Show action bar
		actionBar.show();

		// The insets controller path is used from Android 11. Older versions fall back to system
		// UI visibility flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
			insetsController.show(WindowInsetsCompat.Type.systemBars());
			getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		} else {
			this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Hide tabs
	 */
	@SuppressLint("RestrictedApi")
	public void hideTabs() {
		mTabLayout.setVisibility(View.GONE);
	}

	/**
	 * Show tabs
	 */
	@SuppressLint("RestrictedApi")
	public void showTabs() {
		mTabLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Set share button visibility
	 *
	 * @param visible Visibility
	 */
	public void setShareMenuItemVisible(boolean visible) {
		// The menu items exist only after onCreateOptionsMenu. This null check lets callers use it
		// before that.
		if (btnShare != null) {
			btnShare.setVisible(visible);
		}
	}

	/**
	 * Set search button visibility
	 *
	 * @param visible Visibility
	 */
	public void setSearchMenuItemVisible(boolean visible) {
		if (btnSearch != null) {
			btnSearch.setVisible(visible);
		}
	}

	/**
	 * Set search menu item listener
	 *
	 * @param queryTextListener Query text listener
	 */
	public void setSearchMenuItemTextWatcher(SearchView.OnQueryTextListener queryTextListener) {
		searchMenuItemView.setOnQueryTextListener(queryTextListener);
	}

	/**
	 * Expand the Main activity search menu item input box
	 *
	 * @param query Pre-set search query value
	 */
	public void setSearchMenuItemQuery(String query) {
		// Expand the input field
		btnSearch.expandActionView();

		// Set the query
		searchMenuItemView.setQuery(query, false);
	}

	/**
	 * Check whether the search menu item is ready
	 *
	 * @return True if the search view exists and is expanded
	 */
	public boolean isSearchMenuItemReady() {
		return (searchMenuItemView != null && searchMenuItemReady);
	}

	/**
	 * Hide all action menu icons
	 */
	public void hideActionMenuIcons() {
		setShareMenuItemVisible(false);
		setSearchMenuItemVisible(false);

		// Hide search with collapse action
		if (searchMenuItemView != null) {
			// Collapsing fires the collapse listener, which marks the search item as not ready.
			btnSearch.collapseActionView();
		}
	}

	/**
	 * Set search query for a particular tab fragment
	 *
	 * @param fragmentName  Fragment name
	 * @param searchQueryId Search query id or type of search
	 * @param searchQuery   Search query
	 */
	public void setTabFragmentSearchQuery(String fragmentName, String searchQueryId, String searchQuery) {
		// Keys are the five tab group tags. An unknown fragment name is ignored here.
		if (mTabFragmentSearchQueries.containsKey(fragmentName)) {
			mTabFragmentSearchQueries.get(fragmentName).put(searchQueryId, searchQuery);
		}
	}

	/**
	 * Retrieve search query for a particular tab fragment
	 *
	 * @param fragmentName  Fragment name
	 * @param searchQueryId Search query id or type of search
	 * @return Return search query
	 */
	public String getTabFragmentSearchQuery(String fragmentName, String searchQueryId) {
		// Returns an empty string when no query is stored for this id.
		return mTabFragmentSearchQueries.get(fragmentName).getOrDefault(searchQueryId, "");
	}

	/**
	 * Get notification type
	 *
	 * @return Notification type
	 */
	public String getNotificationType() {
		return notificationType;
	}

	/**
	 * Get notification type id
	 *
	 * @return Notification type id
	 */
	public String getNotificationTypeId() {
		return notificationTypeId;
	}

	/**
	 * Reset notification types
	 */
	public void resetNotificationTypes() {
		notificationType = "";
		notificationTypeId = "";
		notificationActionCategory = "";
	}

	/**
	 * Hide global alert
	 */
	public void hideAlert() {
		layoutGlobalAlerts.setVisibility(View.GONE);
	}

	/**
	 * Show global alert
	 */
	public void showAlert() {
		layoutGlobalAlerts.setVisibility(View.VISIBLE);
	}

	/**
	 * Show progress
	 */
	public void showProgress() {
		mainProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide progress
	 */
	public void hideProgress() {
		mainProgress.setVisibility(View.GONE);
	}

	/**
	 * Check progress
	 */
	public boolean isProgressShowing() {
		return mainProgress.getVisibility() == View.VISIBLE;
	}

	/**
	 * On create
	 *
	 * @param savedInstanceState Saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mView = findViewById(android.R.id.tabhost);

		mainProgress = mView.findViewById(R.id.mainProgress);

		// Grab intent information from splash screen or notification
		Intent intent = getIntent();

		// If the launcher passed module data, the network request is skipped. Otherwise moduleData
		// stays null until refreshModuleData's callback runs.
		if (intent.getSerializableExtra("moduleData") != null) {
			moduleData = (ModuleData) intent.getSerializableExtra("moduleData");
		} else {
			// Refresh module data
			refreshModuleData();
		}

		// If Android is 13 or newer, verify the notification permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13, notifications cannot be posted without this runtime permission. It
			// is requested once here with request code 0.
			if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 0);
			}
		}

		// Load shared preferences
		final SharedPreferences sharedPreferences = getSharedPreferences("GraftonTaylorHealth-Generic", Context.MODE_PRIVATE);
		String firstLoad = sharedPreferences.getString("firstLoad", null);

		// Check if first load
		if (null == firstLoad) {
			// Reference app has been loaded
			sharedPreferences.edit()
					.putString("firstLoad", "false")
					.apply();
		}

		// Verify whether there was a push action clicked
		if (intent.getStringExtra("nhCategory") != null) {
			// Push notification clicked
			notificationAction = true;
			notificationActionCategory = intent.getStringExtra("nhCategory");

			// Parse the notification category for the type and id
			try {
				// A category has the form "type|id". For example, "news|42" gives type "news" and
				// id "42". Without a "|" both stay empty. For "news|", split returns one element,
				// so reading index 1 throws. That exception is swallowed here, leaving type "news"
				// and an empty id.
				if (notificationActionCategory.contains("|")) {
					String[] notificationCategory = notificationActionCategory.split("\\|");
					notificationType = notificationCategory[0];
					notificationTypeId = notificationCategory[1];
				}
			} catch (Exception e) {
				// Do nothing
			}
		}

		// Create insets controller
		insetsController = new WindowInsetsControllerCompat(getWindow(), mView);

		// Hack - Show status bar
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(Color.TRANSPARENT);

		// Clear notifications
		if (intent.getBooleanExtra("nhLoaded", false)) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager != null) {
				notificationManager.cancelAll();

			}
		}

		// Listen for notifications
		NotificationsManager.handleNotifications(this, "YOUR_FCM_SENDER_ID", PushHandler.class);

		// Register for notifications
		registerWithNotificationHubs();

		// Create arial type font
		arialTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/arial.ttf");

		// Create titillium semibold type font
		titilliumTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/titillium_semibold.ttf");

		// Load the toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);

		// Configure toolbar
		toolbar.setNavigationIcon(R.drawable.icon_back);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// Toolbar heading
		txtViewHeading = toolbar.findViewById(R.id.txtViewHeading);
		txtViewHeading.setTypeface(titilliumTypeface);

		// Initialize decor view
		decorView = getWindow().getDecorView();

		// Initialize layout inflater
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Initialize fragment stacks
		mStacks = new HashMap<>();
		mStacks.put("NewsTabGroup", new Stack<>());
		mStacks.put("EventsTabGroup", new Stack<>());
		mStacks.put("ContactsTabGroup", new Stack<>());
		mStacks.put("AlertsTabGroup", new Stack<>());
		mStacks.put("MoreTabGroup", new Stack<>());

		// Initialize fragment titles
		mTabFragmentTitles = new HashMap<>();
		mTabFragmentTitles.put("NewsTabGroup", new ArrayList<>());
		mTabFragmentTitles.put("EventsTabGroup", new ArrayList<>());
		mTabFragmentTitles.put("ContactsTabGroup", new ArrayList<>());
		mTabFragmentTitles.put("AlertsTabGroup", new ArrayList<>());
		mTabFragmentTitles.put("MoreTabGroup", new ArrayList<>());

		// Initialize tab search queries
		mTabFragmentSearchQueries = new HashMap<>();
		mTabFragmentSearchQueries.put("NewsTabGroup", new HashMap<>());
		mTabFragmentSearchQueries.put("EventsTabGroup", new HashMap<>());
		mTabFragmentSearchQueries.put("ContactsTabGroup", new HashMap<>());
		mTabFragmentSearchQueries.put("AlertsTabGroup", new HashMap<>());
		mTabFragmentSearchQueries.put("MoreTabGroup", new HashMap<>());

		// Load tab layout
		mTabLayout = mView.findViewById(R.id.tabLayout);
		mTabLayout.setSelectedTabIndicator(null);

		// Add tab listener
		mTabLayout.addOnTabSelectedListener(tabListener);

		// Check for global alerts
		checkGlobalAlerts();

		// Initialize tabs and set current tab
		initializeTabs();

		// Global alert
		layoutGlobalAlerts = mView.findViewById(R.id.layoutGlobalAlerts);
		setActiveAlertOnClick();

		// Back button controls
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back first lets the top fragment consume the press. Only when it declines does
				// the activity act: with a single screen left it closes, otherwise it pops.
				BaseFragment fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
				if (!fragment.onBackPressed()) {
					if (mStacks.get(mCurrentTab).size() == 1) {
						Globals.hideSoftKeyboard(mView);
						finish();
					} else {
						popFragments();
					}
				}
			}
		});
	}

	/**
	 * Enable the on-click for the global alert
	 */
	public void setActiveAlertOnClick() {
		activeAlertOnClick = true;
		layoutGlobalAlerts.setOnClickListener(v -> showAlertDetail());
	}

	/**
	 * Remove the on-click for the global alert
	 */
	public void removeActiveAlertOnClick() {
		activeAlertOnClick = false;
		layoutGlobalAlerts.setOnClickListener(null);
	}

	/**
	 * Check to see if the global alert on-click is active
	 *
	 * @return boolean Active of not
	 */
	public boolean isActiveAlertOnClick() {
		return activeAlertOnClick;
	}

	public boolean isActiveAlert() {
		return activeAlert;
	}

	/**
	 * Create menu
	 *
	 * @param menu Menu to inflate
	 * @return True
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.toolbar_menu, menu);

		// Load buttons
		btnShare = menu.findItem(R.id.btnShare);
		btnSearch = menu.findItem(R.id.btnSearch);

		btnSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Tracks the expanded state that isSearchMenuItemReady reports.
				searchMenuItemReady = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchMenuItemReady = false;
				return true;
			}
		});

		// Configure search menu item
		searchMenuItemView = (SearchView) btnSearch.getActionView();

		return true;
	}

	/**
	 * Initialize tabs
	 */
	@SuppressLint("RestrictedApi")
	public void initializeTabs() {
		// News
		View view = inflater.inflate(R.layout.tab, mTabLayout, false);
		ImageView iconView = view.findViewById(R.id.tabIcon);
		iconView.setImageResource(R.drawable.tab_first);
		TextView strView = view.findViewById(R.id.tabText);
		strView.setText(R.string.id_news);
		strView.setTypeface(Main.arialTypeface);
		mTabLayout.addTab(mTabLayout.newTab().setCustomView(view).setTag("NewsTabGroup"));

		// Events
		view = inflater.inflate(R.layout.tab, mTabLayout, false);
		iconView = view.findViewById(R.id.tabIcon);
		iconView.setImageResource(R.drawable.tab_second);
		strView = view.findViewById(R.id.tabText);
		strView.setText(R.string.id_events);
		strView.setTypeface(Main.arialTypeface);
		mTabLayout.addTab(mTabLayout.newTab().setCustomView(view).setTag("EventsTabGroup"));

		// Alert
		view = inflater.inflate(R.layout.tab, mTabLayout, false);
		iconView = view.findViewById(R.id.tabIcon);
		iconView.setImageResource(R.drawable.tab_fourth);
		strView = view.findViewById(R.id.tabText);
		strView.setText(R.string.id_alerts);
		strView.setTypeface(Main.arialTypeface);
		mTabLayout.addTab(mTabLayout.newTab().setCustomView(view).setTag("AlertsTabGroup"));

		// Contacts
		view = inflater.inflate(R.layout.tab, mTabLayout, false);
		iconView = view.findViewById(R.id.tabIcon);
		iconView.setImageResource(R.drawable.tab_third);
		strView = view.findViewById(R.id.tabText);
		strView.setText(R.string.id_contacts);
		strView.setTypeface(Main.arialTypeface);
		mTabLayout.addTab(mTabLayout.newTab().setCustomView(view).setTag("ContactsTabGroup"));

		// More
		view = inflater.inflate(R.layout.tab, mTabLayout, false);
		iconView = view.findViewById(R.id.tabIcon);
		iconView.setImageResource(R.drawable.tab_fifth);
		strView = view.findViewById(R.id.tabText);
		strView.setText(R.string.id_more);
		strView.setTypeface(Main.arialTypeface);
		mTabLayout.addTab(mTabLayout.newTab().setCustomView(view).setTag("MoreTabGroup"));

		// Add tabs that are under "More"
		moreTabItems.add("locations");
		moreTabItems.add("files");
		moreTabItems.add("media");
		moreTabItems.add("election results");
		moreTabItems.add("website");
		moreTabItems.add("settings");

		// Check notification type
		if (Arrays.asList(availableTabs).contains(notificationType.toLowerCase())) {
			setCurrentTab(Arrays.asList(availableTabs).indexOf(notificationType.toLowerCase()));
		} else if (moreTabItems.contains(notificationType.toLowerCase())
				|| Arrays.asList(new String[]{"audio", "video"}).contains(notificationType.toLowerCase())) {
			// Items listed under "More", plus audio and video, all open on the More tab at index
			// 4.
			setCurrentTab(4);
		} else {
			setCurrentTab(0);
		}
	}

	/**
	 * Set current tab
	 *
	 * @param position Tab position
	 */
	public void setCurrentTab(int position) {
		// Selecting a tab runs tabListener, which rebuilds that tab's root fragment.
		mTabLayout.selectTab(mTabLayout.getTabAt(position));
	}

	/**
	 * On tab selected on-click listener
	 */
	final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Close keyboard
			Globals.hideSoftKeyboard(mView);

			mCurrentTab = String.valueOf(tab.getTag());

			/*
			 * Re-captured lastTabs
			 * Clear the stack and create the list again
			 */
			mStacks.get(mCurrentTab).clear();
			mTabFragmentTitles.get(mCurrentTab).clear();

			// The stack was just cleared, so this check always passes. Selecting a tab always
			// rebuilds its root fragment and drops any deeper screens it had.
			if (mStacks.get(mCurrentTab).size() == 0) {
				switch (mCurrentTab) {
					case "NewsTabGroup":
						Bundle newsBundle = new Bundle();
						newsBundle.putString("TabView", "NewsTabGroup");
						NewsEvents news = new NewsEvents();
						news.setArguments(newsBundle);
						pushFragments(mCurrentTab, "News", news, false, true);
						break;
					case "EventsTabGroup":
						Bundle eventsBundle = new Bundle();
						eventsBundle.putString("TabView", "EventsTabGroup");
						NewsEvents events = new NewsEvents();
						events.setArguments(eventsBundle);
						pushFragments(mCurrentTab, "Events", events, false, true);
						break;
					case "ContactsTabGroup":
						Bundle contactsBundle = new Bundle();
						contactsBundle.putString("TabView", "ContactsTabGroup");
						ContactsLocations contactsLocations = new ContactsLocations();
						contactsLocations.setArguments(contactsBundle);
						pushFragments(mCurrentTab, "Contacts", contactsLocations, false, true);
						break;
					case "AlertsTabGroup":
						alerts = new Alerts();
						pushFragments(mCurrentTab, "Alerts", alerts, false, true);
						break;
					case "MoreTabGroup":
						pushFragments(mCurrentTab, "More", new More(), false, true);
						break;
				}
			} else {
				pushFragments(mCurrentTab, mTabFragmentTitles.get(mCurrentTab).get(mTabFragmentTitles.get(mCurrentTab).size() - 1), mStacks.get(mCurrentTab).lastElement(), false, false);
			}

			// Set the toolbar heading
			txtViewHeading.setText(getToolbarHeading(mTabFragmentTitles.get(mCurrentTab).get(0)));
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	};

	/**
	 * Push fragment
	 *
	 * @param tag         Tab tag
	 * @param tabTitle    Tab title
	 * @param fragment    Fragment
	 * @param shouldAnim  Transition anim
	 * @param addFragment Should add the fragment to the stack
	 */
	public void pushFragments(String tag, String tabTitle, Fragment fragment, boolean shouldAnim, boolean addFragment) {
		if (addFragment) {
			// The stack and the title list for a tab stay in step, one title per fragment.
			// popFragments removes one of each, so both must be pushed together.
			mStacks.get(tag).push(fragment);
			mTabFragmentTitles.get(tag).add(tabTitle);
		}

		txtViewHeading.setText(getToolbarHeading(mTabFragmentTitles.get(tag).get(mTabFragmentTitles.get(tag).size() - 1)));
		hideActionMenuIcons();
		// The up arrow shows only when there is a screen to go back to on this tab.
		actionBar.setDisplayHomeAsUpEnabled(mStacks.get(tag).size() > 1);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (shouldAnim) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		// When addFragment is false, the stack and titles are untouched and the fragment is only
		// redisplayed.
		ft.replace(R.id.realTabContent, fragment);
		ft.commit();
	}

	/**
	 * Pop non-main screen fragment
	 */
	public void popFragments() {
		// Close keyboard
		Globals.hideSoftKeyboard(mView);

		// Check if there is an active alert
		if (isActiveAlert()) {
			// Screens such as the alert detail may hide the banner or remove its click handler.
			// Going back restores both while an alert is active.
			showAlert();

			if (!isActiveAlertOnClick()) {
				setActiveAlertOnClick();
			}
		}

		boolean clearSettingsFromStack = false;

		// Check whether we are on the settings page
		if (mTabFragmentTitles.get(mCurrentTab).get(mTabFragmentTitles.get(mCurrentTab).size() - 1).equalsIgnoreCase("Settings")) {
			clearSettingsFromStack = true;
		}

		// This needs at least two screens on the current tab's stack. The back handler calls this
		// only when the size is not 1.
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
		String tabTitle = mTabFragmentTitles.get(mCurrentTab).get(mTabFragmentTitles.get(mCurrentTab).size() - 2);

		// Remove the last elements
		mStacks.get(mCurrentTab).pop();
		// Removes the last title, keeping the title list the same length as the fragment stack.
		mTabFragmentTitles.get(mCurrentTab).remove(mTabFragmentTitles.get(mCurrentTab).size() - 1);

		// Update the heading
		txtViewHeading.setText(getToolbarHeading(tabTitle));
		hideActionMenuIcons();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.realTabContent, fragment);
		ft.commit();
		actionBar.setDisplayHomeAsUpEnabled(mStacks.get(mCurrentTab).size() > 1);

		if (clearSettingsFromStack) {
			hideSettings();
		}
	}

	/**
	 * Home-back button
	 *
	 * @param item Clicked item
	 * @return Return item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Routing through the back dispatcher makes the toolbar arrow follow the same rules as
			// the system back button.
			getOnBackPressedDispatcher().onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pause activity
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// isVisible is static, so other classes can tell whether this screen is in the foreground.
		// It is false after pause or stop and true after resume.
		isVisible = false;
	}

	/**
	 * Resume activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isVisible = true;

		// Clear notifications
		((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * Stop activity
	 */
	@Override
	protected void onStop() {
		super.onStop();

		isVisible = false;
	}

	/**
	 * Check the device for Play Services APK
	 *
	 * @return Value
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

		return (resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS);
	}

	/**
	 * Display toast
	 *
	 * @param msg Message
	 */
	public void ToastNotify(final String msg) {
		runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show());
	}

	/**
	 * Register with notification hubs
	 */
	private void registerWithNotificationHubs() {
		// Registration work is enqueued only when Google Play Services reports SUCCESS. Otherwise
		// no registration is attempted.
		if (checkPlayServices()) {
			// Enqueue the registration work
			WorkRequest mRegistrationWorkRequest =
					new OneTimeWorkRequest.Builder(RegistrationIntentService.class)
							.build();

			WorkManager.getInstance(getApplicationContext()).enqueue(mRegistrationWorkRequest);
		}
	}

	/**
	 * Get toolbar heading string
	 *
	 * @param heading Heading
	 * @return New heading string with value
	 */
	private String getToolbarHeading(String heading) {
		// Stored titles are fixed keys, which are mapped here to localized strings. Any other
		// title is shown exactly as stored.
		if (heading.equalsIgnoreCase("News")) {
			return getString(R.string.id_news);
		} else if (heading.equalsIgnoreCase("Events")) {
			return getString(R.string.id_events);
		} else if (heading.equalsIgnoreCase("ContactsLocations")) {
			return getString(R.string.id_contacts);
		} else if (heading.equalsIgnoreCase("Locations")) {
			return getString(R.string.id_locations);
		} else if (heading.equalsIgnoreCase("Web Site")) {
			return getString(R.string.id_website);
		} else if (heading.equalsIgnoreCase("Settings")) {
			return getString(R.string.id_settings);
		}

		return heading;
	}

	/**
	 * Show settings fragment
	 */
	public void showSettings() {
		// Hide tabs
		hideTabs();

		// Hide settings menu item, where the menu has one
		if (btnSettings != null) {
			btnSettings.setVisible(false);
		}

		// The settings screen is pushed onto the current tab's stack with the tabs hidden.
		// popFragments shows the tabs again when the Settings title is popped.
		pushFragments(mCurrentTab, "Settings", new GroupSelectFragment(), true, true);
	}

	/**
	 * Hide settings
	 */
	public void hideSettings() {
		// Show tabs
		showTabs();
	}

	/**
	 * Open settings screen
	 */
	public void goToSettings() {
		// Hide tabs
		hideTabs();

		final Settings settings = new Settings();
		pushFragments(mCurrentTab, "Settings", settings, true, true);
	}

	/**
	 * Check global alerts and show alert view if one is found
	 */
	public void checkGlobalAlerts() {
		Globals app = (Globals) getApplicationContext();

		// Set the parameters and api method
		HashMap<String, String> apiRequestParams = new HashMap<>();
		apiRequestParams.put("groupRef", app.getGroupRef().toString());

		// Get the view and create api async task
		WeakReference<Context> appContext = new WeakReference<>(getApplicationContext());
		APIRequestInterface ari = new APIRequestInterface() {
			@Override
			public void apiResultPreExecute() {
				/* Optional */
			}

			@Override
			public void apiResultCallback(APIResult apiResult) {
				TextView lblGlobalAlert = mView.findViewById(R.id.lblGlobalAlert);

				// Check api result code
				if (apiResult.getApiResultCode() != AppConstants.STATUS_SUCCESS) {
					layoutGlobalAlerts.setVisibility(View.GONE);
				} else {
					// Configure alert
					AppAlertsData alerts = ((AppAlertsData) apiResult.getApiResultData());

					// Check if alert has data
					if (alerts != null && !alerts.getId().isEmpty()) {
						lblGlobalAlert.setText(alerts.getMessage());
						alertId = alerts.getId();
						layoutGlobalAlerts.setVisibility(View.VISIBLE);
						activeAlert = true;

						// Launch notification from the #nhCategory value, once the alert's id is known
						if (Main.notificationAction && notificationActionCategory.equalsIgnoreCase("alert")) {
							showAlertDetail();
						}
					} else {
						// Alert is empty or contains no data
						layoutGlobalAlerts.setVisibility(View.GONE);
						activeAlert = false;
					}
				}
			}

			@Override
			public void apiResultPostExecute() {
				/* Optional */
			}
		};

		APIRequest apiRequest = new APIRequest(appContext, ari);

		// Pick the API method
		apiRequest.setApiMethod("getAlerts");
		apiRequest.setApiHandler(new AppAlertsHandler());
		apiRequest.setApiParams(apiRequestParams);
		apiRequest.execute();
	}

	/**
	 * Clear tab stack
	 */
	public void clearTabStack(String tabGroup) {
		// Only the five tab group tags have stacks. Any other name throws NullPointerException.
		Objects.requireNonNull(mStacks.get(tabGroup)).clear();
	}

	/**
	 * Show alert detail screen by setting the notification type and id and setting the tab
	 */
	private void showAlertDetail() {
		// Set notification type and id
		notificationType = "alerts";
		notificationTypeId = alertId;

		// Set tab
		if (mCurrentTab.equals("AlertsTabGroup")) {
			alerts.handleAlertNotification();
		} else {
			// Index 2 is the alerts tab, following the add order in initializeTabs.
			setCurrentTab(2);
		}
	}

	/**
	 * Refresh module data
	 */
	public void refreshModuleData() {
		// Create api async task
		WeakReference<Context> appContext = new WeakReference<>(getApplicationContext());
		APIRequestInterface ari = new APIRequestInterface() {
			@Override
			public void apiResultPreExecute() {
				/* Optional */
			}

			@Override
			public void apiResultCallback(APIResult apiResult) {
				// Check api result code
				if (apiResult.getApiResultCode() != AppConstants.STATUS_SUCCESS) {
					// Any result code other than 1 leaves moduleData null, so callers of
					// getModuleData must handle null.
					moduleData = null;
				} else {
					// Configure module data
					moduleData = ((ModuleData) apiResult.getApiResultData());
				}
			}

			@Override
			public void apiResultPostExecute() {
				/* Optional */
			}
		};

		APIRequest apiRequest = new APIRequest(appContext, ari);

		// Pick the API method
		apiRequest.setApiMethod("moduleCheck");
		apiRequest.setApiHandler(new ModuleHandler());
		apiRequest.execute();
	}

	/**
	 * Get module data
	 *
	 * @return Module data
	 */
	public ModuleData getModuleData() {
		return moduleData;
	}

	/**
	 * Get more tab items
	 *
	 * @return More Tab Items
	 */
	public ArrayList<String> getMoreTabItems() {
		return moreTabItems;
	}

	/**
	 * Returns main activity
	 *
	 * @return Main
	 */
	public Main getMainActivity() {
		return this;
	}
}
