/*
 * Lets the user choose which groups to follow, as one on/off switch per group fetched with the
 * "getAppGroups" API call. Data is fetched on every onResume and again when an enter animation
 * ends, or at once without one; each successful fetch rebuilds the switch list through
 * setupFragment. Switches are pre-checked from the group references in Globals, and their toggles
 * keep selectedGroupRefs in step. The save button writes that list back to Globals and sets
 * Main.refreshGroupContent so content screens refetch. It also updates notification tags, asks for
 * notification permission where needed and checks global alerts.
 */
package com.soldenix.connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Settings extends BaseFragment {
    private Globals globals;
    private final AlertDialogManager alertDialog = new AlertDialogManager();
    private LinearLayout layoutGroupMainItemContainer;
    private GroupData groupData;
    /**
     * Ids of the groups switched on. setupFragment rebuilds it, switch listeners edit it, and
     * saveSelectedGroupRefs reads it.
     */
    private final ArrayList<Integer> selectedGroupRefs = new ArrayList<>();
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared group_main layout is reused here, with its info text and button label
        // replaced by the settings strings.
        View mainView = inflater.inflate(R.layout.group_main, container, false);
        Button btnGroupsMain = mainView.findViewById(R.id.btnGroupsMain);
        TextView lblGroupMainInfo = mainView.findViewById(R.id.lblGroupMainInfo);
        layoutGroupMainItemContainer = mainView.findViewById(R.id.layoutGroupMainItemContainer);

        lblGroupMainInfo.setText(getString(R.string.group_settings_info));
        btnGroupsMain.setText(getString(R.string.group_settings_button));
        btnGroupsMain.setOnClickListener(view -> {
            // Saving happens before the toast, so the confirmation appears only after Globals and
            // the notification setup have been updated.
            saveSelectedGroupRefs();
            Toast toast = Toast.makeText(getActivity(), getString(R.string.settings_saved), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });

        return mainView;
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
            // getting global variables
            globals = (Globals) requireActivity().getApplicationContext();
            // As in other screens, an uninitialized Globals means start-up was skipped, so the app
            // restarts at Splash instead of loading groups.
            if(!globals.getIsInitialized()) {
                Intent intent = new Intent(requireActivity(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                requireActivity().finish();
            } else {
                // Groups are fetched on every resume, in addition to the fetch started from
                // onCreateAnimation; setupFragment clears and rebuilds, so a second result simply
                // redraws the list.
                getGroupData();
            }
        }
        catch (Exception e) {
            Intent intent = new Intent(requireActivity(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            requireActivity().finish();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);

        if (a == null && nextAnim != 0) {
            a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        // The listener is attached only when the view exists. An animation present while getView()
        // is null falls to the else branch and fetches at once if entering.
        if (a != null && getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    if(getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        // On enter, the fetch starts only once the animation has ended and the
                        // hardware layer is removed.
                        if (enter) getGroupData();
                    }
                }
            });
        } else if (enter) {
            getGroupData();
        }

        return a;
    }

    private void getGroupData() {
        WeakReference<Context> weakContext = new WeakReference<>(requireActivity().getApplicationContext());
        APIRequest apiRequest = new APIRequest(weakContext, new APIRequestInterface() {
            @Override
            public void apiResultPreExecute() {
                mActivity.showProgress();
            }

            @Override
            public void apiResultCallback(APIResult apiResult) {
                // A detached fragment still hides the overlay its request showed, then ignores the
                // result.
                if(!isAdded() || getActivity() == null) {
                    if(mActivity.isProgressShowing())
                        mActivity.hideProgress();
                    return;
                }
                switch(apiResult.getApiResultCode()) {
                    case AppConstants.STATUS_SUCCESS:
                        // A successful response is cast to GroupData and kept for setupFragment to
                        // read.
                        groupData = (GroupData) apiResult.getApiResultData();
                        setupFragment();
                        break;
                    case AppConstants.STATUS_NETWORK: // connection problem
                        if(mActivity.isProgressShowing())
                            mActivity.hideProgress();
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // The delayed step rechecks isAdded because the fragment may be detached
                        // during the one-second wait.
                        handler.postDelayed(() -> {
                            if (!isAdded()) return;
                            // Do something after 1s = 1000ms
                            mActivity.hideProgress();
                            Intent intNetError = new Intent(requireActivity(), NetworkError.class);
                            intNetError.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intNetError);
                            requireActivity().finish();
                        }, 1000);
                        break;
                    default:
                        if(mActivity.isProgressShowing())
                            mActivity.hideProgress();
                        // Any unexpected status shows a generic error dialog after the overlay is
                        // hidden.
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
        // Any exception thrown while configuring or starting the request is caught and discarded
        // here.
        try {
            apiRequest.setApiMethod("getAppGroups");
            apiRequest.setApiHandler(new GroupDataHandler());
            apiRequest.execute();
        }
        catch (Exception ignored) { }
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void setupFragment() {
        // The selection is rebuilt from scratch on every redraw so ids from an earlier build are
        // not kept twice.
        selectedGroupRefs.clear();

        List<Integer> groupRefIds;

        LayoutInflater inflater = null;
        // With no activity there is no inflater, so no switches are built, but the progress
        // overlay is still hidden below.
        if(getActivity() != null)
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            //-- Clear the container layout to add all fresh items
            layoutGroupMainItemContainer.removeAllViews();

            //-- Get one or more groupRef ids
            groupRefIds = Arrays.asList(globals.getGroupRefAsIntArray());

            // Ids and names are read at the same index, so getName must hold at least as many
            // entries as getId.
            for (int i = 0; i < groupData.getId().size(); i++) {
                //-- To Use individual view to alter elements
                View layoutGroupItem = inflater.inflate(R.layout.group_item, layoutGroupMainItemContainer, false);
                TextView lblGroupItemName = layoutGroupItem.findViewById(R.id.lblGroupItemName);
                final SwitchCompat swcGroupItem = layoutGroupItem.findViewById(R.id.swcGroupItem);
                // The id string is stored in the tag so the listener can read its own group id
                // back without capturing the loop index.
                swcGroupItem.setTag(groupData.getId().get(i));

                // Ids are parsed as integers before matching: with ids "3" and "7" and current
                // refs [7], only the second switch is checked and the selection becomes [7].
                if(groupRefIds.contains(Integer.parseInt(groupData.getId().get(i)))) {
                    //-- We match one of the active group ref ids, mark corresponding swcGroupItem checked
                    selectedGroupRefs.add(Integer.parseInt(groupData.getId().get(i)));
                    // setChecked runs before the listener is attached, so this initial check does
                    // not add the id a second time.
                    swcGroupItem.setChecked(true);
                }
                // Integer.valueOf makes remove pick remove(Object), deleting one matching id; an
                // int argument would be taken as a list index instead.
                swcGroupItem.setOnCheckedChangeListener((compoundButton, checked) -> {
                    if (checked) {
                        selectedGroupRefs.add(Integer.parseInt(swcGroupItem.getTag().toString()));
                    } else {
                        selectedGroupRefs.remove((Integer.valueOf(swcGroupItem.getTag().toString())));
                    }
                });
                // The label uses the name at the same index as the switch's id.
                lblGroupItemName.setText(groupData.getName().get(i));
                layoutGroupMainItemContainer.addView(layoutGroupItem);
            }
        }

        //-- Once everything is drawn, hide the progress layout
        if(mActivity.isProgressShowing())
            mActivity.hideProgress();
    }

    /**
     * Called only from the save button. Order matters: Globals is updated first so the
     * notification tags and alert check read the new selection.
     */
    public void saveSelectedGroupRefs() {
        //-- Store the selectedGroupRefs into the global variable
        globals.setGroupRef(globals.toIntArray(selectedGroupRefs));
        // This shared flag makes the next setupView in the content fragments refetch instead of
        // reusing cached data.
        Main.refreshGroupContent = true;
        globals.updateGroupRefNotificationTags();

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request; the request code is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //-- Request push notifications permission in the installed app
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
            }
        }

        ((Main)requireActivity()).getMainActivity().checkGlobalAlerts();
    }

}
