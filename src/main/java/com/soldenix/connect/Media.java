/*
 * Lists a group's audio or video feed as tappable rows, fetched from the server and filtered
 * locally by a search box. onCreateView picks the starting media type from the activity's module
 * flags, or from the notification type when there are none. onResume then calls setupView, which
 * either fetches with getMediaData or redraws from the cached mediaData. A successful fetch stores
 * the parsed MediaData, clears the rows and passes through setupFragment to setupStandardItems,
 * which builds one row per id, applies the current search and may open the row a notification
 * points to. The static Main.refreshGroupContent flag, shared with other screens, makes the next
 * setupView fetch again.
 */
package com.soldenix.connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Media extends BaseFragment {

    private View mainView;
    private Globals globals;
    private NestedScrollView layoutMediaContainer;
	private SwipeRefreshLayout swipeMediaContainer;
    private LinearLayout layoutMediaItemsContainer;
    /**
     * Last parsed feed, or null until the first successful fetch. It is kept across view
     * recreation, so setupView can redraw without a new request.
     */
    private MediaData mediaData;
    private LayoutInflater inflater;
    private Button btnMediaTypeAudio;
    private Button btnMediaTypeVideos;
    /**
     * Either "audio" or "video". It is sent as the feed filter and also picks the active tab,
     * hides the speaker line and is matched against notifications.
     */
    private String mediaType;
    /**
     * Lowercased text from the search box. It is sent with each request and also used by
     * performSearch to hide rows locally.
     */
    private String searchTerm;
    private final AlertDialogManager alertDialog = new AlertDialogManager();

    /*************************************************************************
     *
     * General Fragment Methods
     *
     *************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mainView = inflater.inflate(R.layout.media, container, false);
        layoutMediaContainer = mainView.findViewById(R.id.layoutMediaContainer);
        layoutMediaItemsContainer = mainView.findViewById(R.id.layoutMediaItemsContainer);
        LinearLayout layoutMediaTypes = mainView.findViewById(R.id.layoutMediaTypes);

        // Without module flags the type comes from the notification: "audio" selects audio and
        // anything else selects video, with the tab switch hidden.
        if (mActivity.getModuleData() == null) {
            layoutMediaTypes.setVisibility(View.GONE);
            if (mActivity.getNotificationType().equalsIgnoreCase("audio")) {
                mediaType = "audio";
            } else {
                mediaType = "video";
            }
        } else {
            // The tab switch is shown only when both modules are on, starting on video. A single
            // enabled module fixes the type and hides the switch, and with neither flag set the
            // type falls back to video.
            if (mActivity.getModuleData().getAudio() && mActivity.getModuleData().getVideo()) {
                layoutMediaTypes.setVisibility(View.VISIBLE);
                mediaType = "video";
            } else if (mActivity.getModuleData().getAudio()) {
                layoutMediaTypes.setVisibility(View.GONE);
                mediaType = "audio";
            } else {
                layoutMediaTypes.setVisibility(View.GONE);
                mediaType = "video";
            }
        }

        btnMediaTypeAudio = mainView.findViewById(R.id.btnMediaTypeAudio);
        btnMediaTypeVideos = mainView.findViewById(R.id.btnMediaTypeVideos);
        // Must run after both buttons are found, since it styles them.
        setDefaultButtonColors();
        // Switching tabs clears the rows and refetches, because the server filters the feed by
        // mediaType.
        btnMediaTypeAudio.setOnClickListener(v -> {
            mediaType = "audio";
            setDefaultButtonColors();
            refreshData();
        });
        btnMediaTypeVideos.setOnClickListener(v -> {
            mediaType = "video";
            setDefaultButtonColors();
            refreshData();
        });

        EditText txtSearch = mainView.findViewById(R.id.txtMediaSearch);

        swipeMediaContainer = mainView.findViewById(R.id.swipeMediaContainer);
        // Pull-to-refresh takes the same path as a tab switch, a full clear and refetch.
        swipeMediaContainer.setOnRefreshListener(this::refreshData);

        txtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Each keystroke only filters the rows already built; no request is made.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchTerm = s.toString().toLowerCase();
                performSearch();
            }
        });

        // searchTerm survives view recreation, so it is only defaulted the first time; the request
        // params and performSearch read it.
        if (searchTerm == null) {
            searchTerm = "";
        }

        return mainView;
    }

    public void performSearch() {
        // Nothing to filter until the media feed has been loaded.
        if (mediaData == null) {
            return;
        }
        View thisItem;
        // Rows are found by their id tag. A row stays visible only if name, title and description,
        // joined by spaces and lowercased, contain searchTerm. For example "Ann", "Talk" and "Part
        // 1" give "ann talk part 1", which matches "talk" but not "talks". An empty term matches
        // every row.
        for (int i = 0; i < mediaData.getId().size(); i++) {
            thisItem = layoutMediaItemsContainer.findViewWithTag(mediaData.getId().get(i));
            // Ids with no built row are skipped.
            if (thisItem != null) {
                thisItem.setVisibility((mediaData.getName().get(i) + " " + mediaData.getTitle().get(i) + " " + mediaData.getDescription().get(i)).toLowerCase().contains(searchTerm) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setDefaultButtonColors() {
        // Any mediaType other than "video" highlights the audio tab.
        if (mediaType.equalsIgnoreCase("video")) {
            btnMediaTypeAudio.setBackgroundResource(R.drawable.tab_button_inactive);
            btnMediaTypeAudio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_bar_background));
            btnMediaTypeVideos.setBackgroundResource(R.drawable.tab_button_active);
            btnMediaTypeVideos.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_bar_background));
        } else {
            btnMediaTypeAudio.setBackgroundResource(R.drawable.tab_button_active);
            btnMediaTypeAudio.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_bar_background));
            btnMediaTypeVideos.setBackgroundResource(R.drawable.tab_button_inactive);
            btnMediaTypeVideos.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_bar_background));
        }
    }

    public void refreshData() {
		// Stops the pull-to-refresh spinner at once; the activity's progress indicator covers the
		// fetch instead.
		swipeMediaContainer.setRefreshing(false);
        // Emptying the container lets setupStandardItems rebuild the rows for the new response.
        layoutMediaItemsContainer.removeAllViews();
        // Setting the shared flag makes setupView fetch instead of reusing mediaData.
        Main.refreshGroupContent = true;
        mActivity.checkGlobalAlerts();
        setupView();
    }

    /*************************************************************************
     *
     * Overrides of Base Fragment Methods
     *
     *************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globals = (Globals) requireActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An uninitialized application state, or any exception while resuming, sends the user to
        // Splash and finishes the activity.
        try {
            globals = (Globals) requireActivity().getApplicationContext();
            if (!globals.getIsInitialized()) {
                Intent intent = new Intent(requireActivity(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                requireActivity().finish();
            } else {
                // The tab follows the type of the first cached item, so coming back to the screen
                // shows the tab that matches the data already held.
                if (mediaData != null && !mediaData.getMediaType().isEmpty()) {
                    mediaType = mediaData.getMediaType().get(0);
                }
                setupView();
            }
        } catch (Exception e) {
            Intent intent = new Intent(requireActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            requireActivity().finish();
        }
    }

    /*************************************************************************
     *
     * Helper Methods
     *
     *************************************************************************/
    public void setupView() {
        setDefaultButtonColors();
        // When another screen has asked for fresh content, the flag is cleared before fetching so
        // it triggers only one fetch. Otherwise a fetch happens only when nothing is cached, and a
        // recreated view is redrawn from the cache.
        if (Main.refreshGroupContent) {
            Main.refreshGroupContent = false;
            getMediaData();
        } else {
            if (mediaData == null) {
                getMediaData();
            } else {
                setupFragment();
            }
        }
    }

    public void getMediaData() {

        // The server receives the group reference, the current media type and the search term.
        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("groupRef", globals.getGroupRef().toString());
        apiParams.put("mediaType", mediaType);
        apiParams.put("searchTerm", searchTerm);

        APIRequestInterface onAPIRequest = new APIRequestInterface() {

            @Override
            public void apiResultPreExecute() {
                mActivity.showProgress();
            }

            @Override
            public void apiResultCallback(APIResult apiResult) {

                //Make sure fragment is still attached before processing result.
                if (!isAdded() || getActivity()==null) {
                    return;
                }

                switch (apiResult.getApiResultCode()) {
                    // On a network failure the progress is hidden and, one second later,
                    // NetworkError replaces this activity. The delayed task checks isAdded again
                    // because the fragment can detach during the wait.
                    case AppConstants.STATUS_NETWORK:
                        if (mActivity.isProgressShowing()) {
                            mActivity.hideProgress();
                        }
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            if (!isAdded()) return;
                            mActivity.hideProgress();
                            Intent intent = new Intent(getActivity(), NetworkError.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }, 1000);
                        break;

                    // Any other result code shows a generic error and leaves the current rows as
                    // they are.
                    default:
                        if (mActivity.isProgressShowing()) {
                            mActivity.hideProgress();
                        }
                        alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
                        break;

                    case AppConstants.STATUS_SUCCESS:
                        // The result object is the MediaData built by the MediaHandler set on this
                        // request.
                        mediaData = (MediaData)apiResult.getApiResultData();
                        // The rows are rebuilt from this response, even when an earlier one drew them.
                        layoutMediaItemsContainer.removeAllViews();
                        setupFragment();
                        break;
                }
            }

            @Override
            public void apiResultPostExecute() {}
        };

        // The request calls getMediaFeed, and its XML reply is parsed by a new MediaHandler before
        // reaching apiResultCallback above.
        APIRequest apiRequest = new APIRequest(new WeakReference<>(requireActivity().getApplicationContext()), onAPIRequest);
        apiRequest.setApiMethod("getMediaFeed");
        apiRequest.setApiHandler(new MediaHandler());
        apiRequest.setApiParams(apiParams);
        apiRequest.execute();
    }

    /**
     * Shows the empty state when there is no data, when the id list is empty, or when the first id
     * is blank. The empty-state button opens settings.
     */
    public void setupFragment() {

        RelativeLayout layoutNoItemsContainer = mainView.findViewById(R.id.layoutNoItemsAvailable);

        if (mediaData == null) {
            layoutNoItemsContainer.setVisibility(View.VISIBLE);
            TextView lblNoDataHeading = mainView.findViewById(R.id.lblNoDataHeading);
            lblNoDataHeading.setText(getString(R.string.no_data_heading_1, "media"));
            layoutMediaItemsContainer.setVisibility(View.GONE);
            Button btnGroupsMain = mainView.findViewById(R.id.btnGroupsMain);
            btnGroupsMain.setOnClickListener(v -> mActivity.goToSettings());
        } else {
            // A reply whose only Id is empty counts as no items and shows the empty state.
            if (mediaData.getId().size() > 0 && !mediaData.getId().get(0).isEmpty()) {
                layoutNoItemsContainer.setVisibility(View.GONE);
                layoutMediaItemsContainer.setVisibility(View.VISIBLE);
                setupStandardItems();
            } else {
                layoutNoItemsContainer.setVisibility(View.VISIBLE);
                TextView lblNoDataHeading = mainView.findViewById(R.id.lblNoDataHeading);
                lblNoDataHeading.setText(getString(R.string.no_data_heading_1, "media"));
                layoutMediaItemsContainer.setVisibility(View.GONE);
                Button btnGroupsMain = mainView.findViewById(R.id.btnGroupsMain);
                btnGroupsMain.setOnClickListener(v -> mActivity.goToSettings());
            }
        }
		
		// Also hidden here so the indicator goes away on the empty-state path, which never reaches
		// setupStandardItems.
		if (mActivity.isProgressShowing()) {
            mActivity.hideProgress();
        }

        layoutMediaContainer.setBackgroundResource(R.drawable.bg_blank_filler);
    }

    private void setupStandardItems() {

        String mediaItemId, mediaItemHeadline, mediaItemName, mediaItemPosted, mediaItemThumb;
        View mediaItem;
        ConstraintLayout layoutMediaItemWrap, layoutMediaItemImageContainer;
        TextView lblMediaItemHeadline, lblMediaItemName, lblMediaItemPosted;

        //Build Media Items only if there are none yet.
        if (layoutMediaItemsContainer.getChildCount() == 0) {
            // Every list in mediaData is read at index i, so each one must be at least as long as
            // the id list.
            for (int i = 0; i < mediaData.getId().size(); i++) {

                //Get Item Data
                mediaItemId = mediaData.getId().get(i);
                mediaItemHeadline = mediaData.getTitle().get(i);
                mediaItemName = mediaData.getName().get(i);
                mediaItemPosted = mediaData.getDate().get(i);
                mediaItemThumb = mediaData.getThumb().get(i);

                //Inflate the container view from the xml layout.
                mediaItem = inflater.inflate(R.layout.media_item, (ViewGroup) mainView, false);
                // The id tag is how performSearch and handleMediaNotification find this row again.
                mediaItem.setTag(mediaItemId);

                //Get the controls in the view
                layoutMediaItemWrap = mediaItem.findViewById(R.id.layoutMediaItemWrap);
                layoutMediaItemImageContainer = mediaItem.findViewById(R.id.layoutMediaItemImageContainer);
                // Rows alternate stripes: i = 0, 2, 4 use the even colour and i = 1, 3 use the odd
                // one.
                layoutMediaItemWrap.setBackgroundResource((i % 2) == 0 ? R.color.TableStripeEven : R.color.TableStripeOdd);
                lblMediaItemHeadline = mediaItem.findViewById(R.id.lblMediaItemHeadline);
                lblMediaItemName = mediaItem.findViewById(R.id.lblMediaItemDetailLine1);
                lblMediaItemPosted = mediaItem.findViewById(R.id.lblMediaItemDetailLine2);
                ImageView imageView = mediaItem.findViewById(R.id.imgMediaItem);
                imageView.setClipToOutline(true);
                ImageView imgMediaItemError = mediaItem.findViewById(R.id.imgMediaItemError);
                AVLoadingIndicatorView imgMediaItemLoader = mediaItem.findViewById(R.id.imgMediaItemLoader);

                //Load controls with data
                lblMediaItemHeadline.setText(mediaItemHeadline);
                lblMediaItemName.setText(getString(R.string.media_speaker, mediaItemName));
                lblMediaItemPosted.setText(getString(R.string.general_news_posted, mediaItemPosted));
                // Video rows hide the speaker line.
                if (mediaType.equalsIgnoreCase("video")) {
                    lblMediaItemName.setVisibility(View.GONE);
                }
                // A blank or whitespace-only thumbnail skips loading and shows the error icon
                // straight away.
                if (!mediaData.getThumb().get(i).trim().isEmpty()) {
                    // The listener swaps the spinner for the image on success, or for the error
                    // icon on failure; start and cancel leave the views unchanged.
                    Globals.imageLoader.displayImage(mediaItemThumb, imageView, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgMediaItemError.setVisibility(View.VISIBLE);
                            imgMediaItemLoader.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageView.setVisibility(View.VISIBLE);
                            imgMediaItemLoader.setVisibility(View.GONE);
                            imgMediaItemError.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    imgMediaItemError.setVisibility(View.VISIBLE);
                    imgMediaItemLoader.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }

                //Handle Item Click
                final int row = i;
                mediaItem.setOnClickListener(view -> {
                    Bundle args = new Bundle();
                    // WebContent opens the item's Source address, titled with the item's title in
                    // the MoreTabGroup stack.
                    args.putString("Source", mediaData.getSource().get(row));
                    WebContent webcontent = new WebContent();
                    webcontent.setArguments(args);
                    mActivity.pushFragments("MoreTabGroup", mediaData.getTitle().get(row), webcontent, true, true);
                });

                //Add completed row to layout
                layoutMediaItemsContainer.addView(mediaItem);
            }
        }

        // Reapplies the current filter to the rows, whether they were just built or kept from
        // before.
        if (searchTerm != null) {
            performSearch();
        }

        setDefaultButtonColors();

        if (mActivity.isProgressShowing()) {
            mActivity.hideProgress();
        }

        // Runs last so the row a notification targets already exists.
        handleMediaNotification();
    }

    public void handleMediaNotification() {
        // Only a notification for the type now shown is handled, and its id selects the row by
        // tag.
        if (mActivity.getNotificationType().equalsIgnoreCase(mediaType)) {
            View view = layoutMediaItemsContainer.findViewWithTag(mActivity.getNotificationTypeId());
            // Notification types are reset before the click, even when no row has that id, so a
            // later redraw does not open the same item again.
            mActivity.resetNotificationTypes();
            if (view != null) {
                // The click opens the item exactly as a tap would.
                view.performClick();
            }
        }
    }
}
