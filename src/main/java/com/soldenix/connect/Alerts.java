/*
 * Shows the group's alerts feed as a swipeable pager of featured items above a striped list of
 * every item, and each item opens a detail screen when tapped. On resume the fragment either
 * reuses the last parsed feed or requests "getAlertsFeed" with the group reference and parses the
 * XML reply through AlertsHandler. It requests again when the shared Main.refreshGroupContent flag
 * is set or the activity holds a pending notification. A successful reply is split into featured
 * and standard AlertsData, and setupFragment builds the pager and rows from them. After the rows
 * are built, a delayed check opens the detail for an alert named by a pending notification,
 * finding it by row tag.
 */
package com.soldenix.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Depends on the inherited mActivity for progress display, fragment navigation, alert icon state
 * and pending notification data.
 */
public class Alerts extends BaseFragment {

    private Globals globals;

    /**
     * Kept to look up the no-items views later and to serve as the layout parent when rows are
     * inflated.
     */
    private View mainView;
    /**
     * Kept because setupStandardItems inflates rows long after onCreateView has returned.
     */
    private LayoutInflater inflater;

    // Alerts.
    private boolean isNewsListing;
    /**
     * The last parsed feed, whose lists are parallel so that index i in each one describes one
     * alert; while non-null, setupView may redraw without a new request.
     */
    private AlertsData alertsData;
    /**
     * Rebuilt on each successful reply and holding only rows whose Featured value equals T,
     * ignoring case, in feed order; it drives the pager and bullets.
     */
    private AlertsData featuredItemData;
    /**
     * Also rebuilt on each reply, holding every row in feed order, featured ones included; it
     * drives the list and row taps.
     */
    private AlertsData standardItemData;
    private ViewPager featuredItemViewPager;
    private ScrollView layoutNewsEventsContainer;
    private LinearLayout layoutNewsEventsFeaturedBullets;
    private LinearLayout layoutNewsEventsItemsContainer;
    private SwipeRefreshLayout swipeNewsEventsContainer;

    private final AlertDialogManager alertDialog = new AlertDialogManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        mainView = inflater.inflate(R.layout.news_events, container, false);
        layoutNewsEventsContainer = mainView.findViewById(R.id.layoutNewsEventsContainer);

        featuredItemViewPager = mainView.findViewById(R.id.vpNewsEventsFeatured);
        layoutNewsEventsFeaturedBullets = mainView.findViewById(R.id.layoutNewsEventsFeaturedBullets);
        layoutNewsEventsItemsContainer = mainView.findViewById(R.id.layoutNewsEventsItemsContainer);
        swipeNewsEventsContainer = mainView.findViewById(R.id.swipeNewsEventsContainer);

        // Listen for swipe down events to refresh.
        swipeNewsEventsContainer.setOnRefreshListener(this::refreshData);

        return mainView;
    }

    /**
     * Pull-to-refresh handler. It stops the spinner at once, empties the rows and sets the shared
     * refresh flag so setupView fetches again instead of redrawing the cached feed.
     */
    public void refreshData() {
        swipeNewsEventsContainer.setRefreshing(false);
        // Needed because setupStandardItems only builds into an empty container; without this the
        // old rows would stay on screen.
        layoutNewsEventsItemsContainer.removeAllViews();
        Main.refreshGroupContent = true;
        mActivity.checkGlobalAlerts();
        setupView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globals = (Globals) requireActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Globals.
            globals = (Globals) requireActivity().getApplicationContext();

            // Check to see if the application is initialized. If not, the
            // process has been killed. Go to the Splash screen to instantialize
            // the necessary objects.
            if (!globals.getIsInitialized()) {
                Intent splashScreen = new Intent(requireActivity(), Splash.class);
                splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splashScreen);
                requireActivity().finish();
            } else {
                setupView();
            }
        }
        catch(Exception ex) {
            // Any exception during the initialization check takes the same Splash path as an
            // uninitialized app.
            Intent splashScreen = new Intent(getActivity(), Splash.class);
            splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(splashScreen);
            requireActivity().finish();
        }
    }

    /**
     * Example: with the flag false, no notification type and a cached feed, only setupFragment
     * runs. With the flag true or a type such as "alerts" pending, the flag is cleared and the
     * feed is requested.
     */
    public void setupView() {
        // Reuse the loaded data unless a refresh or a notification requires
        // fetching it again from the web service.
        if ((!Main.refreshGroupContent) && (mActivity.getNotificationType().length() <= 0)) {
            // If the data is null, get it.
            if (alertsData == null) {
                getAlertsData();
            } else {
                setupFragment();
            }
        } else {
            // Cleared before the request so that a later resume reuses the result unless a refresh
            // asks again.
            Main.refreshGroupContent = false;
            getAlertsData();
        }
    }

    /**
     * Sends the feed request, showing progress first. The reply arrives in apiResultCallback,
     * which casts the result data to AlertsData, the type the handler set below produces.
     */
    public void getAlertsData() {
        // Setup params.
        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("groupRef", globals.getGroupRef().toString());

        // Create a weak reference to the app's context so we don't
        // leak memory.
        final WeakReference<Context> weakContext = new WeakReference<>(requireActivity().getApplicationContext());

        // Setup an API request.
        APIRequest alertsRequest = new APIRequest(weakContext, new APIRequestInterface() {
            @Override
            public void apiResultPreExecute() {
                mActivity.showProgress();
            }

            // Runs only while the fragment is attached; a reply that arrives after detaching is
            // dropped and the cached data stays as it was.
            @Override
            public void apiResultCallback(APIResult apiResult) {
                // Make sure the context is still associated with an activity.
                if (!isAdded() || (getActivity() == null)) return;

                // Determine how to proceed by our result code.
                switch (apiResult.getApiResultCode()) {
                    // Connection succeeded.
                    case AppConstants.STATUS_SUCCESS:
                        // Get the object from the API result.
                        alertsData = (AlertsData)apiResult.getApiResultData();

                        // Setup the data.
                        featuredItemData = new AlertsData();
                        // Both holders are new objects because their setters append; reusing them
                        // would repeat every row on each refresh.
                        standardItemData = new AlertsData();

                        // Featured items are added to the featured category.
                        // Every item goes into the standard category.
                        for(int i = 0; i < alertsData.getId().size(); i++) {
                            // The loop is bounded by the Id list, so every other list read here
                            // needs at least as many entries in the same order. Example: Featured
                            // values F, T, t put rows 1 and 2 in the featured set and all three in
                            // the standard set.
                            if (alertsData.getFeatured().get(i).equalsIgnoreCase("T")) {
                                featuredItemData.setId(alertsData.getId().get(i));
                                featuredItemData.setDate(alertsData.getDate().get(i));
                                featuredItemData.setTitle(alertsData.getTitle().get(i));
                                featuredItemData.setBlurb(alertsData.getBlurb().get(i));
                                featuredItemData.setImage(alertsData.getImage().get(i));
                                featuredItemData.setThumb(alertsData.getThumb().get(i));
                                featuredItemData.setSharedUrl(alertsData.getSharedUrl().get(i));
                            }

                            standardItemData.setId(alertsData.getId().get(i));
                            standardItemData.setDate(alertsData.getDate().get(i));
                            standardItemData.setTitle(alertsData.getTitle().get(i));
                            standardItemData.setBlurb(alertsData.getBlurb().get(i));
                            standardItemData.setImage(alertsData.getImage().get(i));
                            standardItemData.setThumb(alertsData.getThumb().get(i));
                            standardItemData.setSharedUrl(alertsData.getSharedUrl().get(i));
                        }

                        // Fill the view, rebuilding the rows from the new data.
                        layoutNewsEventsItemsContainer.removeAllViews();
                        // The container was cleared just above, so setupStandardItems rebuilds
                        // from this reply instead of keeping rows from the previous one.
                        setupFragment();

                        break;
                    // Connection failed.
                    case AppConstants.STATUS_NETWORK:
                        // Display the connection error.
                        if (mActivity.isProgressShowing())
                            mActivity.hideProgress();
                        // On a network failure the progress is hidden, then after one second the
                        // NetworkError screen opens and the host activity finishes. The delayed
                        // block checks attachment again because the fragment may be gone by then.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            if (!isAdded()) return;
                            mActivity.hideProgress();
                            Intent networkErrorScreen = new Intent(getActivity(), NetworkError.class);
                            networkErrorScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(networkErrorScreen);
                            getActivity().finish();
                        }, 1000);
                        break;
                    // Any other result.
                    default:
                        if (mActivity.isProgressShowing())
                            mActivity.hideProgress();
                        // Other result codes keep the current screen and show a generic error
                        // dialog.
                        alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
                        break;
                }
            }

            @Override
            public void apiResultPostExecute() {}
        });
        // The method name and handler go together: the handler turns the reply's XML elements into
        // the AlertsData that the callback casts.
        alertsRequest.setApiMethod("getAlertsFeed");
        alertsRequest.setApiHandler(new AlertsHandler());
        alertsRequest.setApiParams(apiParams);
        alertsRequest.execute();
    }

    /**
     * Draws whatever holders are loaded. The pager and bullets appear only when there is at least
     * one featured row. The list appears only when the standard set is non-empty and its first id
     * is not blank; otherwise the no-items panel shows a heading formatted with "alerts" and a
     * button that leads to settings.
     */
    public void setupFragment() {
        // Featured items.
        if ((featuredItemData != null) && (featuredItemData.getId().size() > 0 )) {
            featuredItemViewPager.setVisibility(View.VISIBLE);
            layoutNewsEventsFeaturedBullets.setVisibility(View.VISIBLE);
            setupFeaturedItems();
        } else {
            featuredItemViewPager.setVisibility(View.GONE);
            layoutNewsEventsFeaturedBullets.setVisibility(View.GONE);
        }

        // Standard items.
        if ((standardItemData != null) && (standardItemData.getId().size() > 0) && (!standardItemData.getId().get(0).isEmpty())) {
            mainView.findViewById(R.id.layoutNoItemsAvailable).setVisibility(View.GONE);
            layoutNewsEventsItemsContainer.setVisibility(View.VISIBLE);
            setupStandardItems();
        } else {
            RelativeLayout layoutNoItems = mainView.findViewById(R.id.layoutNoItemsAvailable);
            layoutNoItems.setVisibility(View.VISIBLE);
            TextView lblNoData = mainView.findViewById(R.id.lblNoDataHeading);
            lblNoData.setText(getString(R.string.no_data_heading_2, "alerts"));

            layoutNewsEventsItemsContainer.setVisibility(View.GONE);
            Button btnGroups = mainView.findViewById(R.id.btnGroupsMain);
            btnGroups.setOnClickListener(v -> mActivity.goToSettings());
        }

        if (mActivity.isProgressShowing())
            mActivity.hideProgress();

        layoutNewsEventsContainer.setBackgroundResource(R.drawable.bg_blank_filler);
    }

    /**
     * Builds the featured pager from three parts: an adapter whose tap callback receives the page
     * position, one bullet per featured row, and a page listener that moves the active bullet.
     */
    public void setupFeaturedItems() {
        FeaturedItemSwipeAdapter adapter = new FeaturedItemSwipeAdapter(getActivity(), featuredItemData, position -> {
            // Parameters
            Bundle parameters = new Bundle();
            // The position indexes the featured holder, so the detail gets that row's fields;
            // unlike a list row, no Description is passed.
            parameters.putString("Id", featuredItemData.getId().get(position));
            parameters.putString("Image", featuredItemData.getImage().get(position));
            parameters.putString("ShareUrl", featuredItemData.getSharedUrl().get(position));
            parameters.putString("Date", featuredItemData.getDate().get(position));
            parameters.putString("Title", featuredItemData.getTitle().get(position));

            AlertDetail alertDetail = new AlertDetail();
            alertDetail.setArguments(parameters);

            // If necessary, remove the active alert icon.
            if (mActivity.isActiveAlert()) {
                mActivity.removeActiveAlertOnClick();
            }

            mActivity.pushFragments("AlertsTabGroup", "Alert Detail", alertDetail, true, true);
        }, "AlertsTabGroup");

        // One bullet per featured item, the first one active
        layoutNewsEventsFeaturedBullets.removeAllViews();
        // Example: three featured rows give bullets active, inactive, inactive, each padded 6
        // pixels on both sides.
        for (int i = 0; i < featuredItemData.getId().size(); i++) {
            ImageView bullet = new ImageView(getActivity());
            bullet.setImageResource(i == 0 ? R.drawable.bullet_active : R.drawable.bullet_inactive);
            bullet.setPadding(6, 0, 6, 0);
            layoutNewsEventsFeaturedBullets.addView(bullet);
        }

        featuredItemViewPager.setAdapter(null);
        featuredItemViewPager.setAdapter(adapter);
        featuredItemViewPager.setPageMargin(0);
        featuredItemViewPager.setPageMarginDrawable(null);
        featuredItemViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                ImageView bullet;

                // Loop through all the bullets and set them to inactive.
                for (int j = 0; j < layoutNewsEventsFeaturedBullets.getChildCount(); j++) {
                    bullet = (ImageView)layoutNewsEventsFeaturedBullets.getChildAt(j);
                    bullet.setImageResource(R.drawable.bullet_inactive);
                }

                // Make the current bullet active.
                bullet = (ImageView)layoutNewsEventsFeaturedBullets.getChildAt(position);
                if (bullet != null) {
                    bullet.setImageResource(R.drawable.bullet_active);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Builds one row per standard item, but only into an empty container, so a redraw from the
     * cached feed keeps the existing rows. Each row is tagged with its alert id. Whether or not
     * rows are built, it hides progress and schedules the notification check.
     */
    private void setupStandardItems() {
        // Only populate the container if it is empty.
        if (layoutNewsEventsItemsContainer.getChildCount() == 0) {
            for (int i = 0; i < standardItemData.getId().size(); i++) {
                ConstraintLayout layoutNewsEventsItemWrap;
                TextView lblNewsEventsItemHeadline;
                TextView lblNewsEventsItemDetailLine1;
                TextView lblNewsEventsItemDetailLine2;
                AVLoadingIndicatorView imgNewsEventsItemLoader;
                ImageView imgNewsEventsItem;
                ImageView imgNewsEventsItemError;
                // Copy of i for the click lambda, which needs an effectively final index into the
                // parallel lists.
                int j = i;

                @SuppressLint("InflateParams")
                View coreView = inflater.inflate(R.layout.alerts_item, (ViewGroup) mainView, false);
                // This id tag is what findViewWithTag matches when a notification names an alert.
                coreView.setTag(standardItemData.getId().get(i));

                layoutNewsEventsItemWrap = coreView.findViewById(R.id.layoutNewsEventsItemWrap);
                // Stripes alternate by index: row 0 uses the even colour, row 1 the odd colour,
                // and row 2 the even colour again.
                layoutNewsEventsItemWrap.setBackgroundResource(((i % 2) == 0) ? R.color.TableStripeEven : R.color.TableStripeOdd);

                lblNewsEventsItemHeadline = coreView.findViewById(R.id.lblNewsEventsItemHeadline);
                lblNewsEventsItemDetailLine1 = coreView.findViewById(R.id.lblNewsEventsItemDetailLine1);
                lblNewsEventsItemDetailLine2 = coreView.findViewById(R.id.lblNewsEventsItemDetailLine2);
                imgNewsEventsItem = coreView.findViewById(R.id.imgNewsEventsItem);
                imgNewsEventsItem.setClipToOutline(true);
                imgNewsEventsItemError = coreView.findViewById(R.id.imgNewsEventsItemError);
                imgNewsEventsItemLoader = coreView.findViewById(R.id.imgNewsEventsItemLoader);

                lblNewsEventsItemHeadline.setText(standardItemData.getTitle().get(i));
                lblNewsEventsItemDetailLine1.setText(getString(R.string.general_news_posted, standardItemData.getDate().get(i)));

                lblNewsEventsItemDetailLine2.setVisibility(View.GONE);

                // A thumb that is empty or only spaces shows the error icon at once, without
                // calling the image loader.
                if(!standardItemData.getThumb().get(i).trim().isEmpty()) {
                    Globals.imageLoader.displayImage(standardItemData.getThumb().get(i), imgNewsEventsItem, null, new ImageLoadingListener() {
                        public void onLoadingStarted(String imageUri, View view) {}

                        // A failed load ends in the same state as a missing thumb: error icon
                        // shown, loader and image hidden.
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgNewsEventsItemError.setVisibility(View.VISIBLE);
                            imgNewsEventsItemLoader.setVisibility(View.GONE);
                            imgNewsEventsItem.setVisibility(View.GONE);
                        }

                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imgNewsEventsItem.setVisibility(View.VISIBLE);
                            imgNewsEventsItemLoader.setVisibility(View.GONE);
                            imgNewsEventsItemError.setVisibility(View.GONE);
                        }

                        public void onLoadingCancelled(String imageUri, View view) {}
                    });
                } else {
                    imgNewsEventsItemError.setVisibility(View.VISIBLE);
                    imgNewsEventsItemLoader.setVisibility(View.GONE);
                    imgNewsEventsItem.setVisibility(View.GONE);
                }

                coreView.setOnClickListener(v -> {
                    // Parameters
                    Bundle parameters = new Bundle();
                    parameters.putString("Id", standardItemData.getId().get(j));
                    parameters.putString("Image", standardItemData.getImage().get(j));
                    parameters.putString("ShareUrl", standardItemData.getSharedUrl().get(j));
                    parameters.putString("Date", standardItemData.getDate().get(j));
                    parameters.putString("Title", standardItemData.getTitle().get(j));
                    parameters.putString("Description", standardItemData.getBlurb().get(j));

                    AlertDetail alertDetail = new AlertDetail();
                    alertDetail.setArguments(parameters);

                    // If the featured item was clicked, remove the active alert icon when necessary.
                    if ((featuredItemData.getId().size() > 0) && (standardItemData.getId().get(j).equals(featuredItemData.getId().get(0)))
                            && mActivity.isActiveAlert() && mActivity.isActiveAlertOnClick()) {
                        mActivity.removeActiveAlertOnClick();
                    } else if (!mActivity.isActiveAlertOnClick()) {
                        mActivity.setActiveAlertOnClick();
                    }

                    mActivity.pushFragments("AlertsTabGroup", "Alert Detail", alertDetail, true, true);
                });

                // Add the view.
                layoutNewsEventsItemsContainer.addView(coreView);
            }
        }

        if (mActivity.isProgressShowing())
            mActivity.hideProgress();

        // Posted 200 ms later on the main thread, after the rows above exist, so the tag lookup
        // can find them; it is scheduled on every call, even when no rows were built.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(this::handleAlertNotification, 200);
    }

    /**
     * Acts only for an "alerts" notification type, compared ignoring case. The notification is
     * reset before the click so it is handled once; if no row carries the notified id, nothing
     * opens but the notification is still consumed.
     */
    public void handleAlertNotification() {
        // Determine if we need to open a detail page for an alert notification.
        if (mActivity.getNotificationType().equalsIgnoreCase("alerts")) {
            View alertView = layoutNewsEventsItemsContainer.findViewWithTag(mActivity.getNotificationTypeId());
            mActivity.resetNotificationTypes();
            if (alertView != null)
                alertView.performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the pending notification on pause keeps a later resume from fetching again and
        // reopening the same alert.
        mActivity.resetNotificationTypes();
    }
}
