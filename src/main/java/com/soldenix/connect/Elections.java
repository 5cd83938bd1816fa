/*
 * Shows a list of election results for the current group, fetched from the server as XML and
 * rebuilt on demand. onResume sends the user to Splash unless the app is initialized; otherwise
 * setupView either fetches again or redraws the cached electionsData. getElectionResultsData posts
 * groupRef through APIRequest with an ElectionsHandler parser. On success, setupFragment inflates
 * one striped row per id or shows the empty-state panel, then starts a five-minute timer that
 * calls refreshData. Pull-to-refresh and the timer both clear the rows and set
 * Main.refreshGroupContent, so the next setupView always fetches.
 */
package com.soldenix.connect;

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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Elections extends BaseFragment {

    private Globals globals;
    /**
     * Last parsed result. It is kept across resumes so setupView can redraw without a network
     * call, and it is redrawn again when a request fails for a reason other than the network.
     */
    private ElectionsData electionsData;
    private LinearLayout layoutElectionsItemsContainer;
    private TextView electionsMessage;
    private SwipeRefreshLayout swipeElectionsContainer;
    /**
     * Saved here because setupStandardItems inflates rows later, outside onCreateView.
     */
    private LayoutInflater inflater;
    private View mainView;
    /**
     * Holds the pending five-minute refresh. It is replaced each time a refresh is scheduled and
     * cleared in onPause.
     */
    private Handler refreshHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        //Get the View object of the layout
        mainView = inflater.inflate(R.layout.elections, container, false);
        layoutElectionsItemsContainer = mainView.findViewById(R.id.layoutElectionsItemsContainer);
        electionsMessage = mainView.findViewById(R.id.electionsMessage);
        swipeElectionsContainer = mainView.findViewById(R.id.swipeElectionsContainer);
        // Pull-to-refresh goes straight to refreshData, the same path the five-minute timer takes.
        swipeElectionsContainer.setOnRefreshListener(this::refreshData);

        return mainView;
    }

    /**
     * Turns the swipe spinner off at once, because loading is then shown through
     * mActivity.showProgress when the request starts. Then it empties the rows and sets the shared
     * flag, so the setupView call below always fetches again instead of reusing electionsData.
     */
    public void refreshData() {
        swipeElectionsContainer.setRefreshing(false);
        layoutElectionsItemsContainer.removeAllViews();

        // Static flag that setupView reads and clears; setting it forces a fetch even when
        // electionsData is already held.
        Main.refreshGroupContent = true;
        //When refresh occurs here we want to check for any global alerts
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
            //Get Global Application class object
            globals = (Globals) requireActivity().getApplicationContext();

            // If the application state is not initialized, Splash is started and this activity
            // finishes instead of drawing the list.
            if (!globals.getIsInitialized()) {
                Intent intent = new Intent(requireActivity(), Splash.class);

                //Clear any activities above the target activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                requireActivity().finish();
            } else {
                setupView();
            }
        } catch (Exception e) {
            Intent intent = new Intent(requireActivity(), Splash.class);

            //Clear any activities above the target activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            requireActivity().finish();
        }
    }

    /**
     * Chooses between three cases. A set refresh flag or any non-empty notification type forces a
     * fetch and clears the flag. Missing data also fetches. Otherwise the cached electionsData is
     * redrawn. For example, on a resume with no notification and data already held, only
     * setupFragment runs, and setupStandardItems adds rows only if the container is empty.
     */
    public void setupView() {
        if (Main.refreshGroupContent || mActivity.getNotificationType().length() > 0) {
            //if we are coming back into the fragment we want to retrieve the new data
            //or if a notification is present that indicates an overall refresh is required
            Main.refreshGroupContent = false;
            getElectionResultsData();
        } else if (electionsData == null) {
            getElectionResultsData();
        } else {
            setupFragment();
        }
    }

    /**
     * Builds a POST carrying groupRef and runs it through APIRequest. The callbacks can run after
     * the fragment has been detached, which is why the result callback checks isAdded first.
     */
    public void getElectionResultsData() {
        HashMap<String, String> postCallParams = new HashMap<>();
        postCallParams.put("groupRef", globals.getGroupRef().toString()); //Get the groupRef value

        //Create a weak reference to the application context and
        //pass that to the APIRequest class
        WeakReference<Context> wContext = new WeakReference<>(
                requireActivity().getApplicationContext());

        APIRequest electionResultsCall = new APIRequest(wContext, new APIRequestInterface() {
            @Override
            public void apiResultPreExecute() {
                mActivity.showProgress();
            }

            @Override
            public void apiResultCallback(APIResult apiResult) {
                // The reply can arrive after the user has left this screen; touching views or
                // mActivity then would fail, so the result is dropped.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                switch (apiResult.getApiResultCode()) {
                    case AppConstants.STATUS_SUCCESS:
                        // APIRequest reports success only with parsed data, so electionsData is
                        // not null here.
                        electionsData = (ElectionsData) apiResult.getApiResultData();
                        // The rows are rebuilt from the new data.
                        layoutElectionsItemsContainer.removeAllViews();
                        setupFragment();
                        break;

                    case AppConstants.STATUS_NETWORK: // No Network Connection
                        if (mActivity.isProgressShowing()) mActivity.hideProgress();
                        //Delay switching to the NetworkError activity
                        Handler networkErrorHandler = new Handler(Looper.getMainLooper());
                        // After one second, and only if the fragment is still attached, the
                        // activity is replaced by NetworkError. No rows are redrawn on this path.
                        networkErrorHandler.postDelayed(() -> {
                            if (!isAdded()) return;
                            mActivity.hideProgress();
                            Intent intent = new Intent(getActivity(), NetworkError.class);

                            //Clear any activities above the target activity
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            getActivity().finish();
                        }, 1000);
                        break;

                    // Other result codes redraw any previous electionsData.
                    default: //Any other result - hide the progress
                        if (mActivity.isProgressShowing()) mActivity.hideProgress();
                        if (electionsData != null) setupFragment();
                        break;
                }
            }

            @Override
            public void apiResultPostExecute() {
            }
        });

        // The method name selects the server operation, and ElectionsHandler turns the XML reply
        // into the ElectionsData read in the success case.
        electionResultsCall.setApiMethod("getElectionResults");
        electionResultsCall.setApiHandler(new ElectionsHandler());
        electionResultsCall.setApiParams(postCallParams);
        electionResultsCall.execute();
    }

    /**
     * Data counts as present only when the id list is non-empty and its first id is not blank. For
     * example, a reply whose only Id element is empty shows the empty-state panel, with the first
     * Message as its heading.
     */
    public void setupFragment() {
        if (electionsData != null && electionsData.getId().size() > 0 && !electionsData.getId().get(0).isEmpty()) {
            electionsMessage.setVisibility(View.GONE);
            mainView.findViewById(R.id.layoutNoItemsAvailable).setVisibility(View.GONE);
            layoutElectionsItemsContainer.setVisibility(View.VISIBLE);
            setupStandardItems();
        } else { //No election items available
            RelativeLayout layoutNoItemsAvailable = mainView.findViewById(R.id.layoutNoItemsAvailable);
            layoutNoItemsAvailable.setVisibility(View.VISIBLE);

            mainView.findViewById(R.id.lblNoDataInfo).setVisibility(View.GONE);
            TextView textView = mainView.findViewById(R.id.lblNoDataHeading);
            textView.setText(electionsData.getMessage().get(0));
            textView.setTextSize(24f);

            layoutElectionsItemsContainer.setVisibility(View.GONE);

            Button button = mainView.findViewById(R.id.btnGroupsMain);
            button.setText(R.string.no_election_results_action);
            // The empty-state button leaves this screen through mActivity.popFragments.
            button.setOnClickListener(v -> mActivity.popFragments());
        }

        // Progress is hidden on both branches before the next refresh is scheduled.
        if (mActivity.isProgressShowing()) mActivity.hideProgress();
        // Every successful draw reschedules the timer, so refreshes keep running every five
        // minutes while the screen is shown.
        refreshInFiveMinutes(); //Schedule a refresh to occur in 5 minutes
    }

    /**
     * Inflates rows only when the container is empty, so redrawing cached data keeps the rows
     * already there, while a fetch empties the container first. Each row is tagged with its id for
     * handleElectionNotification. Each row reads index i from the parallel lists, so every list
     * must hold one entry per id.
     */
    private void setupStandardItems() {
        if (layoutElectionsItemsContainer.getChildCount() == 0) {
            for (int i = 0; i < electionsData.getId().size(); i++) {
                final int currentIndex = i; //Required to ensure data referenced below is correct

                // mainView is passed only for layout parameters; attach is false, and the row is
                // added to the container at the end of the loop.
                View view = inflater.inflate(R.layout.elections_item, (ViewGroup) mainView, false);
                view.setTag(electionsData.getId().get(i));

                ConstraintLayout layoutElectionsItemWrap = view.findViewById(R.id.layoutElectionsItemWrap);
                // Even indexes get the even stripe, so the rows alternate starting with index 0.
                layoutElectionsItemWrap.setBackgroundResource(i % 2 == 0 ? R.color.TableStripeEven : R.color.TableStripeOdd);
                TextView lblElectionsItemHeadline = view.findViewById(R.id.lblElectionsItemHeadline);
                TextView lblElectionsItemDetailLine1 = view.findViewById(R.id.lblElectionsItemDetailLine1);
                ImageView imgElectionsItem = view.findViewById(R.id.imgElectionsItem);

                //Show rounded edges for the image view. Note: This only works in API v21 and higher.
                imgElectionsItem.setClipToOutline(true);

                ImageView imgElectionsItemError = view.findViewById(R.id.imgElectionsItemError);
                AVLoadingIndicatorView imgElectionsItemLoader = view.findViewById(R.id.imgElectionsItemLoader);

                lblElectionsItemHeadline.setText(electionsData.getTitle().get(i));
                // The date is inserted into the general_news_posted string as received, without
                // reformatting.
                lblElectionsItemDetailLine1.setText(getString(R.string.general_news_posted, electionsData.getDate().get(i)));

                // A blank or whitespace-only URL skips image loading and shows the error image at
                // once.
                if (!electionsData.getImage().get(i).trim().isEmpty()) {
                    //Now setup loading of election image
                    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgElectionsItemError.setVisibility(View.VISIBLE);
                            imgElectionsItemLoader.setVisibility(View.GONE);
                            imgElectionsItem.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imgElectionsItem.setVisibility(View.VISIBLE);
                            imgElectionsItemLoader.setVisibility(View.GONE);
                            imgElectionsItemError.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    };

                    String electionsImageUrl = electionsData.getImage().get(i);
                    // The listener swaps the loader for the image or for the error image when
                    // loading ends; start and cancel leave the loader showing.
                    Globals.imageLoader.displayImage(electionsImageUrl, imgElectionsItem, null, imageLoadingListener);
                } else {
                    //No Image provided so display the error (no image url supplied) image
                    imgElectionsItemError.setVisibility(View.VISIBLE);
                    imgElectionsItemLoader.setVisibility(View.GONE);
                    imgElectionsItem.setVisibility(View.GONE);
                }

                // currentIndex fixes this row's position. The click passes the row's fields to
                // ElectionsDetail, which reads Id and ShareUrl.
                view.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", electionsData.getId().get(currentIndex));
                    bundle.putString("Image", electionsData.getImage().get(currentIndex));
                    bundle.putString("ShareUrl", electionsData.getShareUrl().get(currentIndex));
                    bundle.putString("Date", electionsData.getDate().get(currentIndex));
                    bundle.putString("Title", electionsData.getTitle().get(currentIndex));

                    ElectionsDetail electionsDetail = new ElectionsDetail();
                    electionsDetail.setArguments(bundle);
                    mActivity.pushFragments("MoreTabGroup", "Election Results", electionsDetail, true, true);
                });

                layoutElectionsItemsContainer.addView(view);
            }
        }

        if (mActivity.isProgressShowing()) mActivity.hideProgress();
        //Handle any pending election notification after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(this::handleElectionNotification, 200);
    }

    /**
     * Cancels any pending run first, so at most one refresh is queued at a time; 300000 ms is 5 ×
     * 60000.
     */
    private void refreshInFiveMinutes() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }

        //Schedule a new refreshHandler to occur in 5 minutes = (60000 x 5)
        refreshHandler = new Handler(Looper.getMainLooper());
        refreshHandler.postDelayed(this::refreshData, 300000);
    }

    /**
     * Acts only when the notification type is "election results", compared ignoring case. The
     * notification is reset before the click so it is not handled twice. An id with no matching
     * row is dropped.
     */
    public void handleElectionNotification() {
        if (mActivity.getNotificationType().equalsIgnoreCase("election results")) {
            View notificationElectionResult = layoutElectionsItemsContainer
                    .findViewWithTag(mActivity.getNotificationTypeId());
            mActivity.resetNotificationTypes();

            if (notificationElectionResult != null) {
                notificationElectionResult.performClick();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending notification types are cleared on leaving, so a later resume does not act on
        // them.
        mActivity.resetNotificationTypes();
        // The five-minute refresh stops while the screen is away; setupFragment schedules it again.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }
}
