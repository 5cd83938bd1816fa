package com.soldenix.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Shows the message of the current global app alert. The data is loaded only after the enter
 * transition finishes, and on leaving, the alert icon is shown again if the alert is still active.
 */
public class AppAlertDetails extends BaseFragment {

    private Globals globals;

    private AppAlertsData appAlertsData;

    private TextView lblAlertDetail;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View globalAlertsDetailView = inflater.inflate(R.layout.alert_detail, container, false);

        lblAlertDetail = globalAlertsDetailView.findViewById(R.id.lblAlertDetail);

        // Make sure the global alerts icon is hidden.
        mActivity.hideAlert();
        mActivity.resetNotificationTypes();

        return globalAlertsDetailView;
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
            }
        }
        catch(Exception ex) {
            Intent splashScreen = new Intent(getActivity(), Splash.class);
            splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(splashScreen);
            requireActivity().finish();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // When no animation is given but a resource id is, that animation is loaded here so the
        // completion hook below can attach to it.
        if ((anim == null) && (nextAnim != 0)) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        // Load the alert data once the enter animation has ended, or at once without one.
        if ((anim != null) && (getView() != null)) {
            // A hardware layer is used only during the animation and released when it ends.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        if (enter) getAlertData();
                    }
                }
            });
        } else if (enter) {
            getAlertData();
        }
        return anim;
    }

    private void getAlertData() {
        // Create a weak reference to the app's context so we don't
        // leak memory.
        final WeakReference<Context> weakContext = new WeakReference<>(requireActivity().getApplicationContext());

        // Setup the API parameters.
        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("groupRef", globals.getGroupRef().toString());
        // Inactive alerts are included so that a message already opened can still be shown after
        // the alert has ended. Its active flag then decides whether the icon comes back.
        apiParams.put("includeInactive", "T");

        // Setup an API request.
        APIRequest appAlertsRequest = new APIRequest(weakContext, new APIRequestInterface() {
            @Override
            public void apiResultPreExecute() {
                mActivity.showProgress();
            }

            @Override
            public void apiResultCallback(APIResult apiResult) {
                if (mActivity.isProgressShowing())
                    mActivity.hideProgress();

                // Determine how to proceed by our result code.
                switch (apiResult.getApiResultCode()) {
                    // Connection succeeded.
                    case AppConstants.STATUS_SUCCESS:
                        // Get the object from the API result.
                        appAlertsData = (AppAlertsData)apiResult.getApiResultData();
                        lblAlertDetail.setText(appAlertsData.getMessage());
                        break;
                    // Connection failed.
                    case AppConstants.STATUS_NETWORK:
                    // Any other result.
                    case AppConstants.STATUS_ERROR:
                    case AppConstants.STATUS_NOACTIVE:
                    default:
                        lblAlertDetail.setText(getString(R.string.error_unexpected_text));
                        break;
                }
            }

            @Override
            public void apiResultPostExecute() {}
        });
        appAlertsRequest.setApiMethod("getAlerts");
        appAlertsRequest.setApiHandler(new AppAlertsHandler());
        appAlertsRequest.setApiParams(apiParams);
        appAlertsRequest.execute();
    }

    @Override
    public void onStop() {
        // Add the Alert icon based upon the alert type.
        if ((appAlertsData != null) && appAlertsData.getActive().equalsIgnoreCase("T")) mActivity.showAlert();

        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // Add the Alert icon based upon the alert type.
        if ((appAlertsData != null) && appAlertsData.getActive().equalsIgnoreCase("T")) mActivity.showAlert();

        return super.onBackPressed();
    }
}
