/*
 * Lists news or event items for the current group, picked by the TabView argument, with featured
 * items in a swipe pager above a striped list. On each resume, setupView either redraws from the
 * last API result held in fields or calls getNewsFeed or getEventsFeed through APIRequest, which
 * it does when no result is held, when Main.refreshGroupContent is set or when mActivity reports a
 * notification type. The success callback splits the rows into featuredItemData and
 * standardItemData, then setupFragment shows the pager and list or an empty-state panel. Tapping
 * an item packs its fields into a Bundle and pushes a NewsEventsDetail fragment, and a news or
 * events notification opens the matching row by simulating its click. A network failure hands off
 * to the NetworkError screen.
 */
package com.soldenix.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

// This fragment handles displaying the news updates and special events gathered from
// the server api.
public class NewsEvents extends BaseFragment {

    /**
     * Root inflated in onCreateView; setupFragment finds the empty-state views in it and
     * setupStandardItems uses it as the layout parent when inflating rows.
     */
    private View mainView;

    private Globals globals;
    /**
     * Kept from onCreateView so rows can be inflated later, after the API result arrives.
     */
    private LayoutInflater inflater;

    private SwipeRefreshLayout swipeNewsEventsContainer;
    private ScrollView layoutNewsEventsContainer;

    /**
     * NewsTabGroup when the argument is absent; only EventsTabGroup copies the event-only fields
     * and fills the event fields of the detail bundle.
     */
    private String TabView;
    /**
     * Set once in onCreateView; only the empty-state heading reads it, while the other code
     * compares TabView directly.
     */
    private boolean isNewsListing;

    private ViewPager featuredItemViewPager;
    private LinearLayout layoutNewsEventsFeaturedBullets;
    private LinearLayout layoutNewsEventsItemsContainer;

    /**
     * Last successful API result; while it is non-null and no refresh or notification is pending,
     * setupView redraws from it without calling the API again.
     */
    private NewsEventsData newsEventsData;
    /**
     * Rows whose featured flag is T in any case; these feed the swipe pager.
     */
    private NewsEventsData featuredItemData;
    /**
     * Every row of the result, featured ones included; these feed the list.
     */
    private NewsEventsData standardItemData;

    private final AlertDialogManager alertDialog = new AlertDialogManager();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        mainView = inflater.inflate(R.layout.news_events, container, false);
        layoutNewsEventsContainer = mainView.findViewById(R.id.layoutNewsEventsContainer);
        featuredItemViewPager = mainView.findViewById(R.id.vpNewsEventsFeatured);
        layoutNewsEventsFeaturedBullets = mainView.findViewById(R.id.layoutNewsEventsFeaturedBullets);
        layoutNewsEventsItemsContainer = mainView.findViewById(R.id.layoutNewsEventsItemsContainer);

        TabView = requireArguments().getString("TabView", "NewsTabGroup");
        isNewsListing = TabView.equalsIgnoreCase("NewsTabGroup");


        // Pull to refresh
        swipeNewsEventsContainer = mainView.findViewById(R.id.swipeNewsEventsContainer);
        // Pulling down calls refreshData, which always forces a new API request.
        swipeNewsEventsContainer.setOnRefreshListener(this::refreshData);


        return mainView;

    }


    public void refreshData() {

        // The swipe spinner is stopped at once; the progress shown through mActivity.showProgress
        // in apiResultPreExecute marks the request instead.
        swipeNewsEventsContainer.setRefreshing(false);

        // Clear out old data
        layoutNewsEventsItemsContainer.removeAllViews();

        // Setting the flag makes setupView take the request branch. The rows are removed first
        // because setupStandardItems only builds rows into an empty container.
        Main.refreshGroupContent = true;
        mActivity.checkGlobalAlerts();

        // Initiate refresh of data
        setupView();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application object cast to Globals; onResume fetches it again before using it.
        globals = (Globals) requireActivity().getApplicationContext();

    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            globals = (Globals) requireActivity().getApplicationContext();
            // If Globals reports the app as not initialized, the user goes to Splash and the host
            // activity finishes instead of data being loaded.
            if (!globals.getIsInitialized()) {
                Intent intent = new Intent(requireActivity(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                requireActivity().finish();
            } else {
                setupView();
            }
        } catch (Exception e) {
            // Any exception thrown by the initialization check or by setupView while it runs takes
            // the same route to Splash; exceptions inside the later API callbacks are not caught
            // here.
            Intent intent = new Intent(requireActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            requireActivity().finish();
        }
    }


    // Either display data from existing content or new request
    public void setupView() {

        // Check to see if new data is being requested by the user
        // or if the content should be refreshed or a notification is coming from the OS
        if (Main.refreshGroupContent || mActivity.getNotificationType().length() > 0) {
            // Cleared before the request, so the next resume reuses the held result unless
            // something sets the flag again.
            Main.refreshGroupContent = false;
            getNewsEventsData();
        } else {
            // Example: flag false, no notification type and a result already held means
            // setupFragment redraws with no request.
            if (newsEventsData == null) {
                getNewsEventsData();
            } else {
                setupFragment();
            }
        }

    }


    // Calls the newsEvents api and retrieves items to display
    public void getNewsEventsData() {

        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("groupRef", globals.getGroupRef().toString());

        // Only the application context, held weakly, is handed to the request object.
        final WeakReference<Context> wr = new WeakReference<>(requireActivity().getApplicationContext());
        APIRequest api = new APIRequest(wr, new APIRequestInterface() {
            @Override
            public void apiResultPreExecute() {
                // The success path hides it again through setupFragment, and both error cases hide
                // it directly.
                mActivity.showProgress();
            }

            @Override
            public void apiResultCallback(APIResult apiResult) {
                // We use this to make sure the fragment is still running so we don't get a crash trying to access it
                // after the user has already left the fragment
                if (!isAdded() || getActivity() == null) {
                    // If the fragment was detached before the reply arrived, the result is dropped
                    // and nothing is drawn.
                    return;
                }

                switch (apiResult.getApiResultCode()) {

                    // Success
                    case AppConstants.STATUS_SUCCESS:
                        // The result holds parallel lists indexed by row: the loop runs over
                        // getId().size() and reads index i from the other lists, so each must be
                        // at least that long or get(i) throws.
                        newsEventsData = (NewsEventsData) apiResult.getApiResultData();

                        // Build featured data
                        featuredItemData = new NewsEventsData();
                        // Both holders are new objects on every success, so rows from an earlier
                        // response are not carried over.
                        standardItemData = new NewsEventsData();

                        // Example: featured flags T, F, t send rows 0 and 2 to the featured
                        // setters and all three rows to the standard setters, in response order.
                        for (int i = 0; i < newsEventsData.getId().size(); i++) {
                            if (newsEventsData.getFeatured().get(i).equalsIgnoreCase("T")) {
                                featuredItemData.setId(newsEventsData.getId().get(i));
                                featuredItemData.setDate(newsEventsData.getDate().get(i));
                                featuredItemData.setTitle(newsEventsData.getTitle().get(i));
                                featuredItemData.setBlurb(newsEventsData.getBlurb().get(i));
                                featuredItemData.setImage(newsEventsData.getImage().get(i));
                                featuredItemData.setThumb(newsEventsData.getThumb().get(i));
                                featuredItemData.setSharedUrl(newsEventsData.getSharedUrl().get(i));

                                // Start time, end time, series id and the all-day flag are copied
                                // only for the events tab, which is why the click handlers read
                                // them only when TabView is EventsTabGroup.
                                if (TabView.equalsIgnoreCase("EventsTabGroup")) {
                                    featuredItemData.setStartTime(newsEventsData.getStartTime().get(i));
                                    featuredItemData.setEndTime(newsEventsData.getEndTime().get(i));
                                    featuredItemData.setSeriesId(newsEventsData.getSeriesId().get(i));
                                    featuredItemData.setAllDayEvent(newsEventsData.getAllDayEvent().get(i));
                                }
                            }
                            standardItemData.setId(newsEventsData.getId().get(i));
                            standardItemData.setDate(newsEventsData.getDate().get(i));
                            standardItemData.setTitle(newsEventsData.getTitle().get(i));
                            standardItemData.setBlurb(newsEventsData.getBlurb().get(i));
                            standardItemData.setImage(newsEventsData.getImage().get(i));
                            standardItemData.setThumb(newsEventsData.getThumb().get(i));
                            standardItemData.setSharedUrl(newsEventsData.getSharedUrl().get(i));

                            if (TabView.equalsIgnoreCase("EventsTabGroup")) {
                                standardItemData.setStartTime(newsEventsData.getStartTime().get(i));
                                standardItemData.setEndTime(newsEventsData.getEndTime().get(i));
                                standardItemData.setSeriesId(newsEventsData.getSeriesId().get(i));
                                standardItemData.setAllDayEvent(newsEventsData.getAllDayEvent().get(i));
                            }
                        }

                        // The rows are rebuilt from the new data.
                        layoutNewsEventsItemsContainer.removeAllViews();
                        // Clearing the old rows is required here, because setupStandardItems skips
                        // building whenever the container already holds rows.
                        setupFragment();
                        break;

                    // Any other error
                    default:
                        // Any code other than success or network, including unlisted ones, hides
                        // progress and shows a generic error dialog; the fields keep the previous
                        // result.
                        if (mActivity.isProgressShowing())
                            mActivity.hideProgress();
                        alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
                        break;

                    // Network error
                    case AppConstants.STATUS_NETWORK:
                        if (mActivity.isProgressShowing()) {
                            mActivity.hideProgress();
                        }

                        // After one second the fragment's activity is replaced by the NetworkError
                        // screen, unless the fragment was detached in that second.
                        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (!isAdded()) return;
                            mActivity.hideProgress();
                            Intent intentNetworkError = new Intent(getActivity(), NetworkError.class);
                            intentNetworkError.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentNetworkError);
                            // NetworkError's retry then opens Main or Splash again, as this host
                            // activity is finished here.
                            getActivity().finish();
                        }, 1000);
                        break;
                }
            }

            @Override
            public void apiResultPostExecute() {

            }
        });
        // Any TabView other than NewsTabGroup requests the events feed.
        api.setApiMethod(TabView.equalsIgnoreCase("NewsTabGroup") ? "getNewsFeed" : "getEventsFeed");
        api.setApiHandler(new NewsEventsHandler());
        api.setApiParams(apiParams);
        api.execute();

    }


    // Build and show fragment
    public void setupFragment() {

        // Setup the featured items swipe pager
        if (featuredItemData != null && featuredItemData.getId().size() > 0) {
            // The pager and its bullet row appear only when at least one featured row exists.
            featuredItemViewPager.setVisibility(View.VISIBLE);
            layoutNewsEventsFeaturedBullets.setVisibility(View.VISIBLE);
            setupFeaturedItems();
        } else {
            featuredItemViewPager.setVisibility(View.GONE);
            layoutNewsEventsFeaturedBullets.setVisibility(View.GONE);
        }

        // Setup the Standard list
        if (standardItemData != null
                && standardItemData.getId().size() > 0
                && !standardItemData.getId().get(0).isEmpty()) {
            // The list is treated as empty when there are no ids or the first id is an empty
            // string.
            mainView.findViewById(R.id.layoutNoItemsAvailable).setVisibility(View.GONE);
            layoutNewsEventsItemsContainer.setVisibility(View.VISIBLE);
            setupStandardItems();
        } else {
            // Empty state: the heading names news or events according to isNewsListing, and its
            // button opens settings through mActivity.goToSettings.
            RelativeLayout layoutNoItemsAvailable = mainView.findViewById(R.id.layoutNoItemsAvailable);
            layoutNoItemsAvailable.setVisibility(View.VISIBLE);

            TextView lblNoDataHeading = mainView.findViewById(R.id.lblNoDataHeading);
            lblNoDataHeading.setText(isNewsListing
                    ? getString(R.string.no_data_heading_1, "news")
                    : getString(R.string.no_data_heading_2, "events"));

            layoutNewsEventsItemsContainer.setVisibility(View.GONE);
            Button btnGroupsMain = mainView.findViewById(R.id.btnGroupsMain);
            btnGroupsMain.setOnClickListener(v -> mActivity.goToSettings());
        }

        // Hide progress bar
        if (mActivity.isProgressShowing())
            mActivity.hideProgress();

        layoutNewsEventsContainer.setBackgroundResource(R.drawable.bg_blank_filler);

    }


    // Setups the featured items swipe pager
    public void setupFeaturedItems() {

        // The click callback gets the pager position, which indexes featuredItemData's lists
        // directly; the bundle matches the one built for list rows except that it carries no
        // Description.
        FeaturedItemSwipeAdapter featuredItemSwipeAdapter = new FeaturedItemSwipeAdapter(getActivity(), featuredItemData, position -> {

            // Set the details for the item to display
            Bundle bundle = new Bundle();
            bundle.putString("Id", featuredItemData.getId().get(position));
            bundle.putString("Image", featuredItemData.getImage().get(position));
            bundle.putString("ShareUrl", featuredItemData.getSharedUrl().get(position));
            // For news, only Id, Image, ShareUrl and ContentType carry values; the event keys are
            // put with null.
            bundle.putString("Date", TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getDate().get(position) : null);
            bundle.putString("Title", TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getTitle().get(position) : null);
            bundle.putString("StartTime", TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getStartTime().get(position) : null);
            bundle.putString("EndTime", TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getEndTime().get(position) : null);
            bundle.putString("SeriesId", TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getSeriesId().get(position) : null);
            bundle.putString("AllDayEvent", TabView.equalsIgnoreCase("EventsTabGroup") ? featuredItemData.getAllDayEvent().get(position) : null);
            bundle.putString("ContentType", TabView);

            // Open the content in the detail view
            NewsEventsDetail newsEventsDetail = new NewsEventsDetail();
            newsEventsDetail.setArguments(bundle);

            // Naviagate into next view
            if (TabView.equalsIgnoreCase("NewsTabGroup")) {
                // A TabView that is neither tab name pushes nothing, so the tap has no effect.
                mActivity.pushFragments("NewsTabGroup", "News", newsEventsDetail, true, true);
            } else if (TabView.equalsIgnoreCase("EventsTabGroup")){
                mActivity.pushFragments("EventsTabGroup", "Events", newsEventsDetail, true, true);
            }

        }, TabView);

        // One bullet per featured item, the first one active
        layoutNewsEventsFeaturedBullets.removeAllViews();
        // The bullets are rebuilt on each call so their count equals the featured rows, with
        // bullet 0 marked active.
        for (int i = 0; i < featuredItemData.getId().size(); i++) {
            ImageView bullet = new ImageView(getActivity());
            bullet.setImageResource(i == 0 ? R.drawable.bullet_active : R.drawable.bullet_inactive);
            // setPadding takes pixels, so the 6 px spacing is not scaled by screen density.
            bullet.setPadding(6, 0, 6, 0);
            layoutNewsEventsFeaturedBullets.addView(bullet);
        }

        // Setup the swipe pager
        featuredItemViewPager.setAdapter(null);
        featuredItemViewPager.setAdapter(featuredItemSwipeAdapter);
        featuredItemViewPager.setPageMargin(0);
        featuredItemViewPager.setPageMarginDrawable(null);
        featuredItemViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Set all dots inactive
                int viewChildCount = layoutNewsEventsFeaturedBullets.getChildCount();
                // Example: three bullets and page 2 selected leaves bullets 0 and 1 inactive and
                // then sets bullet 2 active; the null check covers a position with no bullet.
                for (int i = 0; i < viewChildCount; i++) {
                    ImageView v = (ImageView) layoutNewsEventsFeaturedBullets.getChildAt(i);
                    v.setImageResource(R.drawable.bullet_inactive);
                }

                // Select the active dot
                ImageView v = (ImageView) layoutNewsEventsFeaturedBullets.getChildAt(position);
                if (v != null) {
                    v.setImageResource(R.drawable.bullet_active);
                }

            }
        });

    }


    // Setups the regular items list
    private void setupStandardItems() {

        // Setup standard list
        if (layoutNewsEventsItemsContainer.getChildCount() == 0) {
            // Rows are built only into an empty container; when setupFragment redraws from the
            // held result while rows are still present, those rows are kept as they are.
            for (int i = 0; i < standardItemData.getId().size(); i++) {

                final View listView = inflater.inflate(R.layout.news_events_item, (ViewGroup) mainView, false);
                // The item id is stored as the tag so that a notification can find its row with
                // findViewWithTag.
                listView.setTag(standardItemData.getId().get(i));

                ConstraintLayout layoutNewsEventsItemWrap = listView.findViewById(R.id.layoutNewsEventsItemWrap);
                ConstraintLayout layoutNewsEventsItemImageContainer = listView.findViewById(R.id.layoutNewsEventsItemImageContainer);
                // Example: rows 0, 2 and 4 get the even stripe color and rows 1 and 3 the odd one.
                layoutNewsEventsItemWrap.setBackgroundResource((i%2 == 0) ? R.color.TableStripeEven : R.color.TableStripeOdd);

                TextView lblNewsEventsItemHeadline = listView.findViewById(R.id.lblNewsEventsItemHeadline);
                TextView lblNewsEventsItemDetailLine1 = listView.findViewById(R.id.lblNewsEventsItemDetailLine1);
                TextView lblNewsEventsItemDetailLine2 = listView.findViewById(R.id.lblNewsEventsItemDetailLine2);

                final ImageView imgNewsEventsItem = listView.findViewById(R.id.imgNewsEventsItem);
                // Clips the image to its view's outline, so the picture takes the shape of that
                // outline.
                imgNewsEventsItem.setClipToOutline(true);
                final ImageView imgNewsEventsItemError = listView.findViewById(R.id.imgNewsEventsItemError);
                final AVLoadingIndicatorView imgNewsEventsItemLoader = listView.findViewById(R.id.imgNewsEventsItemLoader);


                // Setup the item's details
                lblNewsEventsItemHeadline.setText(standardItemData.getTitle().get(i));
                // News rows show only a posted date; other tabs add a second line with the all-day
                // text when the flag is T in any case, or else the start and end times.
                if (TabView.equalsIgnoreCase("NewsTabGroup")) {
                    lblNewsEventsItemDetailLine1.setText(getString(R.string.general_news_posted, standardItemData.getDate().get(i)));
                    lblNewsEventsItemDetailLine2.setVisibility(View.GONE);
                } else {
                    lblNewsEventsItemDetailLine1.setText(getString(R.string.general_event_when, standardItemData.getDate().get(i)));
                    lblNewsEventsItemDetailLine2.setText(standardItemData.getAllDayEvent().get(i).equalsIgnoreCase("T")
                            ? getString(R.string.general_all_day_event)
                            : getString(R.string.general_event_from, standardItemData.getStartTime().get(i), standardItemData.getEndTime().get(i)));
                }

                // Load the image
                if (!standardItemData.getThumb().get(i).trim().isEmpty()) {
                    // The loader stays as laid out until the image loader reports completion or
                    // failure; either one hides it and shows the image or the error icon, while a
                    // cancel changes nothing.
                    Globals.imageLoader.displayImage(standardItemData.getThumb().get(i), imgNewsEventsItem, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // do nothing
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgNewsEventsItemError.setVisibility(View.VISIBLE);
                            imgNewsEventsItemLoader.setVisibility(View.GONE);
                            imgNewsEventsItem.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imgNewsEventsItem.setVisibility(View.VISIBLE);
                            imgNewsEventsItemLoader.setVisibility(View.GONE);
                            imgNewsEventsItemError.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // do nothing
                        }
                    });
                } else {
                    // A blank or whitespace-only thumb URL skips loading and shows the error icon
                    // at once.
                    imgNewsEventsItemError.setVisibility(View.VISIBLE);
                    imgNewsEventsItemLoader.setVisibility(View.GONE);
                    imgNewsEventsItem.setVisibility(View.GONE);
                }

                // Add item to the list
                final int itemNum = i;
                // itemNum is a final copy of i for the lambda; the handler reads standardItemData
                // when tapped, not when the row is built.
                listView.setOnClickListener(v -> {

                    // Set the details for the item to display
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", standardItemData.getId().get(itemNum));
                    bundle.putString("Image", standardItemData.getImage().get(itemNum));
                    bundle.putString("ShareUrl", standardItemData.getSharedUrl().get(itemNum));
                    bundle.putString("Date", TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getDate().get(itemNum) : null);
                    bundle.putString("Title", TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getTitle().get(itemNum) : null);
                    bundle.putString("Description", TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getBlurb().get(itemNum) : null);
                    bundle.putString("StartTime", TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getStartTime().get(itemNum) : null);
                    bundle.putString("EndTime", TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getEndTime().get(itemNum) : null);
                    bundle.putString("SeriesId", TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getSeriesId().get(itemNum) : null);
                    bundle.putString("AllDayEvent", TabView.equalsIgnoreCase("EventsTabGroup") ? standardItemData.getAllDayEvent().get(itemNum) : null);
                    bundle.putString("ContentType", TabView);

                    // Open the content in the detail view
                    NewsEventsDetail newsEventsDetail = new NewsEventsDetail();
                    newsEventsDetail.setArguments(bundle);

                    // Naviagate into next view
                    if (TabView.equalsIgnoreCase("NewsTabGroup")) {
                        mActivity.pushFragments("NewsTabGroup", "News", newsEventsDetail, true, true);
                    } else if (TabView.equalsIgnoreCase("EventsTabGroup")){
                        mActivity.pushFragments("EventsTabGroup", "Events", newsEventsDetail, true, true);
                    }

                });

                layoutNewsEventsItemsContainer.addView(listView);
            }
        }

        // Hide progress bar
        if (mActivity.isProgressShowing()) mActivity.hideProgress();

        // See if we have a news or event item ID. If we do, open that item's detail view
        if (mActivity.getNotificationType().equalsIgnoreCase("news") || mActivity.getNotificationType().equalsIgnoreCase("events")) {
            // A news or events notification opens the row whose tag equals the notification id by
            // simulating a tap; the notification is reset before the tap, and if no row matches,
            // nothing opens.
            View viewForNotification = layoutNewsEventsItemsContainer.findViewWithTag(mActivity.getNotificationTypeId());
            mActivity.resetNotificationTypes();
            if (viewForNotification != null) {
                viewForNotification.performClick();
            }
        }

    }

}
