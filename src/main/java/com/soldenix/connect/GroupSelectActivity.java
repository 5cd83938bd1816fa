/*
 * Shows one switch per group fetched from the "getAppGroups" API, each switch starting in the
 * state given by the refs stored in Globals. Every time the screen resumes, it checks that Globals
 * is initialized and otherwise returns to Splash; if Globals is ready, it requests the groups and
 * rebuilds the list from a successful response. Toggling a switch changes only a local selection.
 * The button writes that selection back to Globals, updates the notification tags, opens Main and
 * closes this screen.
 */
package com.soldenix.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupSelectActivity extends AppCompatActivity {

  private final AlertDialogManager alertDialog = new AlertDialogManager();
  private LinearLayout layoutGroupMainItemContainer;
  private Globals globals;
  private GroupData groupData;
  /**
   * Working copy of the chosen group ids. setupFragment rebuilds it from Globals and the switch
   * listeners edit it, so it reaches Globals only when the button is pressed.
   */
  private final ArrayList<Integer> selectedGroupRefs = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.group_main);

    globals = (Globals) getApplicationContext();

    // Lets the layout draw behind the status bar, which the next line makes transparent.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    getWindow().setStatusBarColor(Color.TRANSPARENT);

    Button btnGroupMain = findViewById(R.id.btnGroupsMain);

    layoutGroupMainItemContainer = findViewById(R.id.layoutGroupMainItemContainer);

    btnGroupMain.setOnClickListener(v -> {

      // Save selected group refs.
      globals.setGroupRef(globals.toIntArray(selectedGroupRefs));
      globals.updateGroupRefNotificationTags();

      Intent i = new Intent(GroupSelectActivity.this, Main.class);
      i.putExtra("firstLoad", true);

      // Passes any incoming "moduleData" extra on to Main unchanged; when it is absent, Main
      // receives only "firstLoad".
      if (getIntent().getSerializableExtra("moduleData") != null)
        i.putExtra("moduleData", getIntent().getSerializableExtra("moduleData"));

      // CLEAR_TOP drops any activities above an existing Main, and finish() removes this screen as
      // well.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      finish();
    });

  }

  @Override
  public void onResume() {

    super.onResume();

    try {
      globals = (Globals) getApplicationContext();

      // An exception during this check is handled like an uninitialized state: both paths open
      // Splash and close this screen.
      if (!globals.getIsInitialized()) {
        Intent i = new Intent(GroupSelectActivity.this, Splash.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
      } else {
        // Runs on every resume, so the list is fetched and rebuilt each time, and unsaved toggles
        // go back to the stored refs.
        getGroupData();
      }
    } catch (Exception e) {
      Intent i = new Intent(GroupSelectActivity.this, Splash.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      finish();
    }
  }

  private void getGroupData() {

    WeakReference<Context> weakContext = new WeakReference<>(getApplicationContext());

    APIRequest apiRequest = new APIRequest(weakContext, new APIRequestInterface() {
      @Override
      public void apiResultPreExecute() {}

      @Override
      public void apiResultCallback(APIResult apiResult) {

        switch (apiResult.getApiResultCode()) {
          case AppConstants.STATUS_SUCCESS:
            groupData = (GroupData) apiResult.getApiResultData();
            setupFragment();
            break;
          case AppConstants.STATUS_NETWORK:
            // Waits 1000 ms on the main thread before opening NetworkError and closing this
            // screen.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
              Intent i = new Intent(GroupSelectActivity.this, NetworkError.class);
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(i);
              finish();
            }, 1000);
            break;
          default:
            // Any other result code leaves the list as it was and shows the generic error dialog.
            alertDialog.showAlertDialog(GroupSelectActivity.this, getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
        }
      }

      @Override
      public void apiResultPostExecute() {}

    });

    try {
      apiRequest.setApiMethod("getAppGroups");
      apiRequest.setApiHandler(new GroupDataHandler());
      // An exception while setting up or starting the request is swallowed, so no list and no
      // message appear.
      apiRequest.execute();
    } catch (Exception ignored) {}
  }

  private void setupFragment() {

    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (inflater != null) {

      // Both the views and the selection are cleared first, so a rebuild after another resume
      // starts from the stored refs instead of adding duplicate rows and ids.
      layoutGroupMainItemContainer.removeAllViews();
      selectedGroupRefs.clear();

      List<Integer> groupRefs = Arrays.asList(globals.getGroupRefAsIntArray());

      // Ids and names are read at the same index, so the two lists must line up entry for entry.
      for (int i = 0; i < groupData.getId().size(); i++) {

        View layoutGroupItem = inflater.inflate(R.layout.group_item, layoutGroupMainItemContainer, false);

        TextView lblGroupItemName = layoutGroupItem.findViewById(R.id.lblGroupItemName);
        SwitchCompat swcGroupItem = layoutGroupItem.findViewById(R.id.swcGroupItem);

        // The id string stays on the switch so the listener can recover it; it must parse as an
        // int, or parseInt throws.
        swcGroupItem.setTag(groupData.getId().get(i));

        // Example: stored refs [3, 7] and ids "3", "5", "7" turn switches 3 and 7 on and give a
        // selection of [3, 7].
        if (groupRefs.contains(Integer.parseInt(groupData.getId().get(i)))) {
          selectedGroupRefs.add(Integer.parseInt(groupData.getId().get(i)));
          swcGroupItem.setChecked(true);
        }

        // The listener is attached after setChecked, so pre-checking a switch does not fire it and
        // add the id twice. Turning 5 on and then 3 off changes [3, 7] into [7, 5].
        swcGroupItem.setOnCheckedChangeListener((buttonView, isChecked) -> {

          if (isChecked) {
            selectedGroupRefs.add(Integer.parseInt(swcGroupItem.getTag().toString()));
          } else {
            // Integer.valueOf selects remove(Object), which removes the id by value; a plain int
            // would call remove(int) and delete by position instead.
            selectedGroupRefs.remove(Integer.valueOf(Integer.parseInt(swcGroupItem.getTag().toString())));
          }

        });

        lblGroupItemName.setText(groupData.getName().get(i));

        layoutGroupMainItemContainer.addView(layoutGroupItem);
      }
    }
  }
}
