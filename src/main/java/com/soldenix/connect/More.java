/*
 * Shows the More menu and opens the chosen screen inside the MoreTabGroup tab by pushing a
 * fragment through the activity. When module flags are present, the Elections and Media buttons
 * appear only for enabled modules. A pending notification whose type names a menu item clicks that
 * item at once, so the user lands on the target screen. onResume returns to Splash when the
 * application is not initialized, and onCreateAnimation keeps the view on a hardware layer while a
 * transition runs.
 */
package com.soldenix.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

public class More extends BaseFragment {

	private Globals globals;
	private final AlertDialogManager alertDialog = new AlertDialogManager();
	private ModuleData moduleData;


    /*************************************************************************
     * 
     * General Fragment Methods
     * 
     *************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View itemView;

        // Inflate Layout
        View v = inflater.inflate(R.layout.more, container, false);
		
		// Get Layout Elements
		View morecontainer = v.findViewById(R.id.layoutMoreContainer);
        Button btnLocations = v.findViewById(R.id.btnMoreLocations);
        Button btnWebSite = v.findViewById(R.id.btnMoreWebsite);
        Button btnSettings = v.findViewById(R.id.btnMoreSettings);
        Button btnMedia = v.findViewById(R.id.btnMoreMedia);
        Button btnFiles = v.findViewById(R.id.btnMoreFiles);
        Button btnElections = v.findViewById(R.id.btnMoreElections);
        Button btnPrivacyPolicy = v.findViewById(R.id.btnMorePrivacyPolicy);

		ModuleData moduleData = mActivity.getModuleData();
		// Without module flags both buttons keep the visibility set in the layout.
		if (moduleData != null) {
			btnElections.setVisibility(moduleData.getElections() ? View.VISIBLE : View.GONE);
			// Media is offered when either audio or video is enabled; Media itself then decides
			// which tabs to show.
			btnMedia.setVisibility(moduleData.getAudio() || moduleData.getVideo() ? View.VISIBLE : View.GONE);
		}

        // Setup Button Events
        btnLocations.setOnClickListener(view -> {
            // ContactsLocations is told through its TabView argument which tab group it belongs
            // to.
            ContactsLocations contactsLocations = new ContactsLocations();
			Bundle args1 = new Bundle();
			args1.putString("TabView", "LocationsTabGroup");
			contactsLocations.setArguments(args1);
            mActivity.pushFragments("MoreTabGroup", "Locations", contactsLocations, true, true);
        });

        btnWebSite.setOnClickListener(view -> {
            WebSite webSite = new WebSite();
            mActivity.pushFragments("MoreTabGroup", "Web Site", webSite, true, true);
        });

        btnMedia.setOnClickListener(view -> {
            Media media = new Media();
            mActivity.pushFragments("MoreTabGroup", "Media", media, true, true);
        });

        btnFiles.setOnClickListener(view -> {
            Resources resources = new Resources();
            mActivity.pushFragments("MoreTabGroup", "Files", resources, true, true);
        });

        btnSettings.setOnClickListener(view -> {
            Settings settings = new Settings();
            mActivity.pushFragments("MoreTabGroup", "Settings", settings, true, true);
        });

		btnElections.setOnClickListener(view -> {
            Elections elections = new Elections();
            mActivity.pushFragments("MoreTabGroup", "Elections", elections, true, true);
        });

		btnPrivacyPolicy.setOnClickListener(view -> {
			Bundle args1 = new Bundle();
			// WebContent loads the page named by its Source argument, here the fixed privacy
			// policy address.
			args1.putString("Source", AppConstants.PrivacyPolicyUrl);
			WebContent webContent = new WebContent();
			webContent.setArguments(args1);
			mActivity.pushFragments("MoreTabGroup", "Privacy Policy", webContent, true, true);
		});

		// Audio and video notifications both lead to the Media item. For example "Video" becomes
		// "media" and is then lowercased to match the item list and the view tag.
		String notificationType = mActivity.getNotificationType();
		if (notificationType.equalsIgnoreCase("audio") || notificationType.equalsIgnoreCase("video")) {
			notificationType = "media";
		}
		
		// Only types listed among the activity's More items are followed, and the click happens
		// only if a view in the menu carries that lowercase tag.
		if (mActivity.getMoreTabItems().contains(notificationType.toLowerCase())) {
			itemView = morecontainer.findViewWithTag(notificationType.toLowerCase());
			if (itemView != null) {
				// performClick runs the listener set above, so every listener must be attached
				// before this point.
				itemView.performClick();
			}
		}
	
        return v;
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
        try {
	        globals = (Globals) requireActivity().getApplicationContext();
	        // An uninitialized application state, or any exception here, sends the user to Splash
	        // and finishes the activity.
	        if (!globals.getIsInitialized()) {
	        	Intent intent = new Intent(requireActivity(), Splash.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				requireActivity().finish();
	        } 
        } catch (Exception e) {
        	Intent intent = new Intent(requireActivity(), Splash.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			requireActivity().finish();
        }
    }
    
    @Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation a = super.onCreateAnimation(transit, enter, nextAnim);
		// When the superclass gives no animation but a resource id was passed, it is loaded here.
		if(a == null && nextAnim != 0) {
			a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}
		// The view draws on a hardware layer while animating and goes back to none at the end.
		// getView is checked again then because the view may already be gone.
		if(a != null && getView() != null) {
			getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
			a.setAnimationListener(new Animation.AnimationListener(){
		        public void onAnimationStart(Animation animation) {}
		        public void onAnimationEnd(Animation animation) {
		        	if(getView() != null) {
		        		getView().setLayerType(View.LAYER_TYPE_NONE, null);
		        	}
		        }
		        public void onAnimationRepeat(Animation animation) {}
		    });
		}
		return a;
	}
}
