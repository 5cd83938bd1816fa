/*
 * Start-up screen that shows the app version and restores saved group references from
 * SharedPreferences into Globals. It then fetches module data with the "moduleCheck" API call. The
 * screen stays up for at least four seconds in total. It then opens Main for a returning user or
 * GroupSelectActivity on first run, passing moduleData to either. onResume marks Globals as
 * initialized, which other screens check before working, and onPause finishes the activity so it
 * never stays in the back stack.
 */
package com.soldenix.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Splash extends Activity {
    /**
     * Set only when moduleCheck succeeds; otherwise it stays null and null is passed on as the
     * extra.
     */
    private ModuleData moduleData;
    private String Username, Password;

    private ProgressBar progressLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Apply custom font to views inside XML 
        ViewGroup container = findViewById(R.id.layoutSplashContainer);
        // Applies the Arial font helper to every view under the splash container.
        Globals.applyCustomFont(container, FontClass.Arial(this));

        // Layout extends behind the status bar, and the bar is made transparent so the splash
        // fills the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        TextView lblSplashVersion = findViewById(R.id.lblSplashVersion);

        try {
            //-- Display current app version
            lblSplashVersion.setText(getString(R.string.general_app_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));

            SharedPreferences prefs = getSharedPreferences("GraftonTaylorHealth-Generic", Context.MODE_PRIVATE);
            String groupRefStrPref = prefs.getString("GroupRef", null);
            String firstLoad = prefs.getString("firstLoad", null);
            // First load means neither the GroupRef nor the firstLoad key has been stored; if
            // either one exists the user is treated as returning.
            if (groupRefStrPref == null && firstLoad == null) {
                //-- First load: continue to group selection afterwards
                getModuleData(true);
            } else {
                //-- Get global variables/options
                Globals globals = (Globals) getApplicationContext();

                //-- Set an array list of group ref ids
                List<Integer> groupRefIds = new ArrayList<>();

                //-- Parse the stored string of ids into the global variable array of integers
                if (groupRefStrPref != null) {
                    // The stored list is comma separated; each part is trimmed and unparseable
                    // parts are skipped, so "3, 7,x" gives [3, 7]. When only firstLoad exists the
                    // list stays empty.
                    String[] groupRefs = groupRefStrPref.split(",");
                    for (String groupRef : groupRefs) {
                        try {
                            groupRefIds.add(Integer.parseInt(groupRef.trim()));
                        } catch (Exception ignored) {
                        }
                    }
                   }

                //-- Single array list converted to an integer array
                globals.setGroupRef(globals.toIntArray(groupRefIds));

                // The saved groups are in Globals before module data is requested, so Main starts
                // with them already set.
                getModuleData(false);
            }
        }catch (Exception ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals globals = (Globals)getApplicationContext();
        // Other screens restart at Splash while this flag is false, so it is set as soon as the
        // splash is visible.
        globals.setInitialized(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash from the back stack once the next activity covers
        // it.
        finish();
    }

    private void startMainActivity()  {
        Intent intent = new Intent(Splash.this, Main.class);

        //-- Handle passing of nhCategory ID from notification
        Intent activityIntent = getIntent();
        // A notification category passed to the splash is forwarded to Main only, not to group
        // selection.
        if(activityIntent.getStringExtra("nhCategory") != null) {
            intent.putExtra("nhCategory", activityIntent.getStringExtra("nhCategory"));
        }

        intent.putExtra("moduleData", moduleData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void startGroupSelectActivity()  {
        Intent intent = new Intent(Splash.this, GroupSelectActivity.class);
        intent.putExtra("moduleData", moduleData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void getModuleData(Boolean isFirstLoad) {
        // The start time is taken before the request, so the four-second minimum includes the
        // network time.
        long timeAtStart = Calendar.getInstance().getTimeInMillis();
        WeakReference<Context> weakContext = new WeakReference<>(getApplicationContext());
        APIRequest apiRequest = new APIRequest(weakContext, new APIRequestInterface() {
            @Override
            public void apiResultPreExecute() {}
            @Override
            public void apiResultCallback(APIResult apiResult) {
                if (apiResult.getApiResultCode() == AppConstants.STATUS_SUCCESS) {
                    moduleData = (ModuleData) apiResult.getApiResultData();
                }
                // Keep the splash visible for at least 4 seconds in total
                Thread thread = new Thread(() -> {
                    try {
                        long ellapsedTime = Calendar.getInstance().getTimeInMillis() - timeAtStart;
                        // Remaining wait is 4000 ms minus elapsed time, floored at zero: a 1500 ms
                        // request sleeps 2500 ms, a 5000 ms request does not sleep.
                        Thread.sleep(Math.max(0, 4000 - ellapsedTime));
                    }
                    catch (InterruptedException ignored) {
                    } finally {
                        // Navigation is in finally so it still happens when the sleep is
                        // interrupted; the target depends only on isFirstLoad, not on whether the
                        // request succeeded.
                        if(!isFirstLoad)
                            startMainActivity();
                        else
                            startGroupSelectActivity();
                    }
                });
                thread.start();
            }

            @Override
            public void apiResultPostExecute() { }
        });
        apiRequest.setApiMethod("moduleCheck");
        apiRequest.setApiHandler(new ModuleHandler());
        apiRequest.execute();
    }
}
