/*
 * Shows the resources of the current group, and optionally of one folder, as a list fetched with
 * the "getResources" API call. Loading starts in onCreateAnimation: it runs when the enter
 * animation ends, or at once if there is no animation. setupView then either fetches again or
 * rebinds data it already holds. A successful result is stored in resourceData and setupFragment
 * builds the list or the empty-state panel. A network failure opens NetworkError after one second,
 * any other result code shows an error dialog, and onResume sends the user back to Splash when
 * Globals is not initialized.
 */
package com.soldenix.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The fragment relies on mActivity from BaseFragment for the progress overlay, global alerts and
 * fragment popping.
 */
public class Resources extends BaseFragment {
    private View mainView;
    private Globals globals;
    private final AlertDialogManager alertDialog = new AlertDialogManager();
    private RecyclerView listResources;
    private LinearLayout layoutResourcesNoItems;
    private SwipeRefreshLayout swipeResourcesContainer;

    /**
     * Last successful response, null until the first fetch succeeds; setupView treats null as
     * "must fetch".
     */
    private ResourceData resourceData;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.resources, container, false);
        listResources = mainView.findViewById(R.id.listResources);
        layoutResourcesNoItems = mainView.findViewById(R.id.layoutResourcesNoItems);
        swipeResourcesContainer = mainView.findViewById(R.id.layoutResourceSwipeContainer);

        // A pull gesture calls refreshData, which forces a refetch through the shared
        // Main.refreshGroupContent flag.
        swipeResourcesContainer.setOnRefreshListener(this::refreshData);
        return mainView;
    }

    //-- Swipe down to refresh Category items
    private void refreshData() {
        // Stop the refresh indicator
        swipeResourcesContainer.setRefreshing(false);

        // Trigger re-download of data
        Main.refreshGroupContent = true;
        // Clearing the swipe indicator first is fine because apiResultPreExecute shows the
        // activity's own progress overlay for the reload.
        mActivity.checkGlobalAlerts();
        // Setting the flag just before makes setupView take its fetch branch even though
        // resourceData is already cached.
        setupView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Globals is the application object, so this cast holds only when the application class is
        // Globals; onResume repeats it inside a try.
        globals = (Globals) requireActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // getting global variables
            globals = (Globals) requireActivity().getApplicationContext();
            // Splash sets the initialized flag in its onResume, so a false value means the app was
            // restored without that start-up; restarting at Splash with CLEAR_TOP and finishing
            // this activity rebuilds that state.
            if(!globals.getIsInitialized()) {
                Intent intent = new Intent(requireActivity(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                requireActivity().finish();
            }
        }
        catch (Exception e) {
            // Any exception in the check, such as a failed cast, leads to the same restart at
            // Splash.
            Intent intent = new Intent(requireActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            requireActivity().finish();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);

        // When the framework returns no animation but a transition resource id was given, it is
        // loaded here so a listener can be attached to it.
        if (a == null && nextAnim != 0) {
            a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (a != null) {
            if(getView() != null) {
                // The hardware layer is used only while the animation runs and is dropped again in
                // onAnimationEnd.
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getView() != null) {
                            getView().setLayerType(View.LAYER_TYPE_NONE, null);
                            // Loading starts only after an enter animation has finished, so the
                            // network call and list building do not run during the transition;
                            // exit animations never load.
                            if (enter) setupView();
                        }
                    }
                });
            }
        }
        else if (enter) {
            // No animation at all on enter means loading starts immediately.
            setupView();
        }

        return a;
    }

    private void setupView() {
        if(Main.refreshGroupContent) {
            // The shared flag is cleared before the request is sent, so one refresh request causes
            // one refetch here even if the request later fails.
            Main.refreshGroupContent = false;
            getResourceData();
        }
        else if(resourceData == null) {
            //needed for onCreateView that does not have Animation a.
            getResourceData();
        }
        else {
            // Cached data is rebound without any network call, for example when returning to this
            // fragment.
            setupFragment();
        }
    }

    private void getResourceData() {
        HashMap<String, String> postData = new HashMap<>();
        // The request sends the current group reference as a string, plus the folderId argument;
        // that is "" when there are no arguments or no such key.
        postData.put("groupRef", globals.getGroupRef().toString());
        postData.put("folderId", getArguments() != null ? getArguments().getString("folderId","") : "");
        // Only the application context is given to the request, held weakly, so the request does
        // not keep this fragment's activity alive.
        WeakReference<Context> weakContext = new WeakReference<>(requireActivity().getApplicationContext());
        APIRequest apiRequest = new APIRequest(weakContext, new APIRequestInterface() {
            @Override
            public void apiResultPreExecute() {
                mActivity.showProgress();
            }

            @Override
            public void apiResultCallback(APIResult apiResult) {
                // Results that arrive after the fragment was detached are dropped, because the
                // code below needs a live activity and views.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                switch(apiResult.getApiResultCode()) {
                    case AppConstants.STATUS_SUCCESS:
                        // The result object is cast to ResourceData and cached before the list is
                        // built from it.
                        resourceData = (ResourceData) apiResult.getApiResultData();
                        setupFragment();
                        break;
                    case AppConstants.STATUS_NETWORK: // connection problem
                        if(mActivity.isProgressShowing())
                            mActivity.hideProgress();
                        // The one-second wait runs on the main looper, and the fragment is checked
                        // again when it fires because it may have been detached in the meantime.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            if (!isAdded()) return;
                            // Do something after 1s = 1000ms
                            mActivity.hideProgress();
                            Intent intNetError = new Intent(getActivity(), NetworkError.class);
                            intNetError.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intNetError);
                            getActivity().finish();
                        }, 1000);
                        break;
                    default:
                        if(mActivity.isProgressShowing())
                            mActivity.hideProgress();
                        // Any status other than success or network error ends in this generic
                        // error dialog with the progress overlay already hidden.
                        alertDialog.showAlertDialog(getActivity(),
                                getString(R.string.error),
                                getString(R.string.error_unexpected_text),
                                false,
                                true);
                        break;
                }
            }

            @Override
            public void apiResultPostExecute() {
            }
        });
        // Method name, response handler and parameters must be set before execute starts the
        // request.
        apiRequest.setApiMethod("getResources");
        apiRequest.setApiHandler(new ResourceHandler());
        apiRequest.setApiParams(postData);
        apiRequest.execute();
    }

    public void setupFragment() {
        // The server signals "no resources" with one blank entry rather than empty lists: both
        // folderId and type must hold exactly one entry, the first empty and the second blank
        // after trimming. For example folderId [""] with type [" "] shows the empty panel, while
        // folderId ["",""] still shows a two-row list.
        boolean hasItems = true;

        // Check if the resourceData has entries
        if(resourceData.getFolderId().size() == 1 && resourceData.getFolderId().get(0).isEmpty() &&
           resourceData.getType().size() == 1 && resourceData.getType().get(0).trim().isEmpty()) hasItems = false;

        if(!hasItems) {
            //-- Show 'No items available' message
            layoutResourcesNoItems.setVisibility(View.VISIBLE);
            listResources.setVisibility(View.GONE);

            // Button set click listener
            BgButtonStyle btnNoItemsGoBack = mainView.findViewById(R.id.btnNoItemsGoBack);
            // On the empty panel the back button pops this fragment off the activity's fragment
            // stack.
            btnNoItemsGoBack.setOnClickListener(v -> mActivity.popFragments());
        } else {
            layoutResourcesNoItems.setVisibility(View.GONE);
            listResources.setVisibility(View.VISIBLE);

            ResourceAdapter adapter = new ResourceAdapter(mActivity, resourceData);
            // A new adapter and layout manager are installed on each bind, so every rebind shows
            // the current resourceData.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
            listResources.setLayoutManager(mLayoutManager);
            listResources.setItemAnimator(new DefaultItemAnimator());
            // setupFragment can run many times for one view (refresh, re-entry), so the divider is
            // added only once to avoid stacked lines.
            if (listResources.getItemDecorationCount() == 0)
                listResources.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
            listResources.setAdapter(adapter);
        }

        //-- Once everything is drawn, hide the progress layout
        if(mActivity.isProgressShowing())
            mActivity.hideProgress();
    }

}
