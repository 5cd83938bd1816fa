/*
 * Offers the same group selection as GroupSelectActivity, inside a host activity that must be
 * Main, with the layout's button hidden and an info text shown. Loading starts when the enter
 * animation ends, or at once when there is none. The host's progress indicator is shown while the
 * request runs, and each result code hides it. On back press, once the groups have loaded, the
 * selection is written to Globals, Main is flagged to refresh group content, notification
 * permission may be requested, and Main is asked to check global alerts.
 */
package com.soldenix.connect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupSelectFragment extends BaseFragment {

  private final AlertDialogManager alertDialog = new AlertDialogManager();
  private LinearLayout layoutGroupMainItemContainer;
  private Globals globals;
  private GroupData groupData;
  /**
   * Local copy of the chosen ids: setupFragment fills it from Globals and the switches edit it.
   * Only saveSelectedGroupRefs writes it back.
   */
  private final ArrayList<Integer> selectedGroupRefs = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.group_main, container, false);

    Button btnGroupMain = view.findViewById(R.id.btnGroupsMain);

    TextView lblGroupMainInfo = view.findViewById(R.id.lblGroupMainInfo);

    layoutGroupMainItemContainer = view.findViewById(R.id.layoutGroupMainItemContainer);

    lblGroupMainInfo.setText(getString(R.string.group_settings_info));

    // The shared layout's button is hidden, so this fragment offers no separate save control.
    btnGroupMain.setVisibility(View.GONE);

    return view;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set here and again in onResume, before the data load that reads the stored refs.
    globals = (Globals) requireActivity().getApplicationContext();
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      globals = (Globals) requireActivity().getApplicationContext();
      // Unlike the activity, resuming does not fetch data here; onCreateAnimation starts the load.
      // An exception is handled like an uninitialized state.
      if (!globals.getIsInitialized()) {
        Intent i = new Intent(requireActivity(), Splash.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        requireActivity().finish();
      }
    } catch (Exception e) {
      Intent i = new Intent(requireActivity(), Splash.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      requireActivity().finish();
    }
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

    Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

    // When the base class supplies no animation, the resource id is loaded directly.
    if (animation == null && nextAnim != 0)
      animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);

    if (animation != null && getView() != null) {

      // The view uses a hardware layer only while the animation runs and is set back to
      // LAYER_TYPE_NONE when it ends.
      getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

      animation.setAnimationListener(new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // The group data loads only after the enter animation finishes, and if the view is
        // already gone, the fetch is skipped.
        public void onAnimationEnd(Animation animation) {

          if (getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_NONE, null);
            if (enter) getGroupData();
          }
        }
      });
    } else if (enter) {
      // Without an animation the list loads at once.
      getGroupData();
    }

    return animation;
  }

  private void getGroupData() {

    WeakReference<Context> weakContext = new WeakReference<>(requireActivity().getApplicationContext());

    APIRequest apiRequest = new APIRequest(weakContext, new APIRequestInterface() {
      @Override
      public void apiResultPreExecute() {
        // The indicator stays visible until a result path hides it.
        mActivity.showProgress();
      }

      @Override
      public void apiResultCallback(APIResult apiResult) {

        switch (apiResult.getApiResultCode()) {
          case AppConstants.STATUS_SUCCESS:
            groupData = (GroupData) apiResult.getApiResultData();
            setupFragment();
            break;
          case AppConstants.STATUS_NETWORK:
            // Progress is hidden at once and again inside the delayed task. The isAdded check
            // stops requireActivity from throwing if the fragment was detached during the 1000 ms
            // wait.
            if (mActivity.isProgressShowing())
              mActivity.hideProgress();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
              if (!isAdded()) return;
              mActivity.hideProgress();
              Intent i = new Intent(requireActivity(), NetworkError.class);
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(i);
              requireActivity().finish();
            }, 1000);
            break;
          default:
            if (mActivity.isProgressShowing())
              mActivity.hideProgress();
            // Any other code leaves the list unchanged and shows the generic error dialog.
            alertDialog.showAlertDialog(requireActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
        }
      }

      @Override
      public void apiResultPostExecute() {}

    });

    try {
      apiRequest.setApiMethod("getAppGroups");
      apiRequest.setApiHandler(new GroupDataHandler());
      // Exceptions while starting the request are swallowed, so no error is shown for them.
      apiRequest.execute();
    } catch (Exception ignored) {}
  }

  private void setupFragment() {

    LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (inflater != null) {

      // Each load replaces the rows and the selection, rebuilding both from the stored refs.
      layoutGroupMainItemContainer.removeAllViews();
      selectedGroupRefs.clear();

      List<Integer> groupRefs = Arrays.asList(globals.getGroupRefAsIntArray());

      for (int i = 0; i < groupData.getId().size(); i++) {

        View layoutGroupItem = inflater.inflate(R.layout.group_item, layoutGroupMainItemContainer, false);

        TextView lblGroupItemName = layoutGroupItem.findViewById(R.id.lblGroupItemName);
        SwitchCompat swcGroupItem = layoutGroupItem.findViewById(R.id.swcGroupItem);

        swcGroupItem.setTag(groupData.getId().get(i));

        // Example: stored refs [3, 7] and ids "3", "5", "7" pre-check switches 3 and 7 and give a
        // selection of [3, 7].
        if (groupRefs.contains(Integer.parseInt(groupData.getId().get(i)))) {
          selectedGroupRefs.add(Integer.parseInt(groupData.getId().get(i)));
          swcGroupItem.setChecked(true);
        }

        // Attached after setChecked, so pre-checking does not fire the listener and add the id a
        // second time.
        swcGroupItem.setOnCheckedChangeListener((buttonView, isChecked) -> {

          if (isChecked) {
            selectedGroupRefs.add(Integer.parseInt(swcGroupItem.getTag().toString()));
          } else {
            // Integer.valueOf makes this remove(Object), deleting by value; a plain int would
            // remove by position.
            selectedGroupRefs.remove(Integer.valueOf(Integer.parseInt(swcGroupItem.getTag().toString())));
          }

        });

        lblGroupItemName.setText(groupData.getName().get(i));

        layoutGroupMainItemContainer.addView(layoutGroupItem);
      }
    }

    // Hides progress after the rebuild, even when no inflater was found.
    if (mActivity.isProgressShowing())
      mActivity.hideProgress();
  }

  /**
   * Must follow a successful load. Before setupFragment runs the selection is empty, and saving
   * then would replace the stored refs with an empty set.
   */
  public void saveSelectedGroupRefs() {

    // Save selected group refs.
    globals.setGroupRef(globals.toIntArray(selectedGroupRefs));
    // Sets the static flag on Main that asks it to refresh group content.
    Main.refreshGroupContent = true;
    globals.updateGroupRefNotificationTags();

    // Notification posting needs a runtime permission only from Android 13 (TIRAMISU); earlier
    // versions skip the request, which uses request code 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      int hasPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS);
      if (hasPermission != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
      }
    }

    ((Main) requireActivity()).getMainActivity().checkGlobalAlerts();
  }

  @Override
  public boolean onBackPressed() {
    // Saving happens before the default back handling, once the groups have loaded. Leaving with
    // the back button is the only way the fragment saves.
    if (groupData != null) saveSelectedGroupRefs();
    // The base class result is returned unchanged, so saving never blocks back navigation.
    return super.onBackPressed();
  }

}
