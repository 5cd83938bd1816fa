/*
 * Shows either the contacts or the locations directory as a searchable list with a letter index,
 * chosen by the TabView argument. onCreateView only builds controls; loading waits until an
 * entering animation ends, or runs at once if there is none. setupView then calls the API when a
 * group refresh is flagged or nothing is cached, and otherwise rebuilds from the cached
 * ContactsLocationsData. setupFragment turns that data's parallel lists into row maps, builds the
 * first-row-per-letter map used by the side index, and makes row clicks push a
 * ContactsLocationsDetail fragment carrying the row's fields. onResume returns the app to Splash
 * when the globals are not initialized.
 */
package com.soldenix.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactsLocations extends BaseFragment {
	private View mainView;
	private Globals globals;
	/**
	 * Tab group name from the arguments. ContactsTabGroup selects the contacts variant; any other
	 * value gives the locations variant, both for the API call and for the row layout.
	 */
	private String TabView;
	private final AlertDialogManager alertDialog = new AlertDialogManager();
	
	//list controls
	private EditText txtContactsLocationsSearch;
	private ListView listContactLocations;
	private LinearLayout layoutContactsLocationsSideIndex;
	private LinearLayout layoutContactsLocationsContainer;
	
	//list data and state
	private final ArrayList<HashMap<String, String>> adapterData = new ArrayList<>();
	/**
	 * Maps an upper-case first letter to the index of the first row in adapterData that starts
	 * with it. It stays null until data has loaded once, which the side-index click checks for.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private ContactsLocationsAdapter contactsLocationsAdapter;
	/**
	 * Row last clicked. When it is above zero, the next setupFragment selects that row and then
	 * resets it to 0, so coming back from details keeps the place. A click on row 0 leaves nothing
	 * to restore.
	 */
	private int scrollToPosition = 0;
	/**
	 * Fixed once in onCreateView from TabView; it picks the sort letter field, the adapter layout
	 * and the empty-state wording.
	 */
	private boolean isContactListing;
	
	//data retriever and processor class
	private ContactsLocationsData contactsLocationsData;
	
	//bundle data key references
	static final String KEY_ID = "ID";
	/**
	 * Keys of the row maps in adapterData. The click handler reads rows back through these same
	 * keys, and they are also passed to the adapter.
	 */
	static final String KEY_TITLE = "TITLE";
	static final String KEY_NAME = "NAME";
	static final String KEY_FIRSTNAME = "FIRSTNAME";
	static final String KEY_LASTNAME = "LASTNAME";
	static final String KEY_ADDRESS = "ADDRESS";
	static final String KEY_ADDRESS_EXTRA = "ADDRESS_EXTRA";
	static final String KEY_CITY = "CITY";
	static final String KEY_STATE = "STATE";
	static final String KEY_ZIP = "ZIP";
	static final String KEY_LATITUDE = "LATITUDE";
	static final String KEY_LONGITUDE = "LONGITUDE";
	static final String KEY_EMAIL = "EMAIL";
	static final String KEY_PHONE = "PHONE";
	static final String KEY_PHONE_ACTION = "PHONE_ACTION";
	static final String KEY_CELL = "CELL";
	static final String KEY_CELL_ACTION = "CELL_ACTION";
	static final String KEY_FAX = "FAX";
	static final String KEY_FAX_ACTION = "FAX_ACTION";
	static final String KEY_IMAGE = "IMAGE";
	static final String KEY_THUMB = "THUMB";
	static final String KEY_EXTRANOTE = "EXTRANOTE";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout inflation and control lookup only; data is bound later by setupView once the view
		// is on screen.
		mainView = inflater.inflate(R.layout.contacts_locations, container, false); 
    	
		//get a reference to all relevant content controls in this view
		layoutContactsLocationsContainer = mainView.findViewById(R.id.layoutContactsLocationsContainer);
        txtContactsLocationsSearch = mainView.findViewById(R.id.txtContactsLocationsSearch);
        listContactLocations = mainView.findViewById(R.id.listContactsLocations);
        layoutContactsLocationsSideIndex = mainView.findViewById(R.id.layoutContactsLocationsSideIndex);
    	
    	//get the tab reference to where this view is being used
		TabView = requireArguments().getString("TabView", AppConstants.ContactsTabGroup);
		isContactListing = TabView.equalsIgnoreCase(AppConstants.ContactsTabGroup);
    	
    	//create sideindex
    	createSideIndex();
		
		//setup text change
	    txtContactsLocationsSearch.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) { }
	        
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) { }
	
	        public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
	            // Filtering needs an adapter. Text typed before the data arrives is applied later,
	            // at the end of setupFragment.
	            if (contactsLocationsAdapter != null) contactsLocationsAdapter.getFilter().filter(s.toString());
	        }
	    });
		
		return mainView;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to Globals here so that getDirectoryData can read the
        // group reference.
        globals = (Globals) requireActivity().getApplicationContext();
    }
	  
	@Override
	public void onResume() {
		super.onResume();
		// If the globals report not initialized, or if anything in this check throws, the app
		// restarts at Splash with CLEAR_TOP and the hosting activity finishes.
		try {
			globals = (Globals) requireActivity().getApplicationContext();
		    if (!globals.getIsInitialized()) {
		    	Intent i = new Intent(requireActivity(), Splash.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				requireActivity().finish();
		    }
		} catch(Exception x) {
        	Intent i = new Intent(requireActivity(), Splash.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			requireActivity().finish();
		}
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
	    // When the superclass supplies no animation, the resource id in nextAnim is loaded
	    // instead; a zero id means no animation.
	    Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
	    if (anim==null) {
    		if (nextAnim!=0) {
    			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
    		}
	    }
	    if (anim!=null) {
	    	if (getView()!=null) {
	    		// The view is drawn on a hardware layer only for the length of the animation; the
	    		// listener switches back to no layer when it ends.
	    		getView().setLayerType(View.LAYER_TYPE_HARDWARE,null);
	    		// setupView runs only when an entering animation finishes, so the API call and
	    		// list binding start after the transition. Exit animations never load data.
	    		anim.setAnimationListener(new Animation.AnimationListener() {
				    @Override
				    public void onAnimationEnd(Animation animation) {
			    		if (getView()!=null) {
			    			getView().setLayerType(View.LAYER_TYPE_NONE,null);
				    		//run any child fragments and common components 
				    		if (enter) setupView();
			    		}
			    	}
				    @Override public void onAnimationRepeat(Animation animation) { }
				    @Override public void onAnimationStart(Animation animation) { }
				});	
	    	}
	    } else if (enter) {
	    	//run any child fragments and common components
	    	setupView();
    	}
	    return anim;
	}
	
	private void createSideIndex() {		
		// Adds one tappable letter view per character of the side-index string, in the string's
		// order.
		String mapSideIndex = Globals.getListSideIndex();
		final LayoutInflater inflater = getLayoutInflater();
		TextView textView;
		for (int i=0;i<mapSideIndex.length();i++) {
			textView = (TextView) inflater.inflate(R.layout.listview_sideindex_item, layoutContactsLocationsSideIndex, false);
			textView.setText(String.valueOf(mapSideIndex.charAt(i)));
    		// A letter with no matching row does nothing. For example, if rows start only with A
    		// and C, tapping B leaves the list where it is.
    		textView.setOnClickListener(v -> {
    			TextView selectedIndex = (TextView) v;
    			//the index map may not have been built
    			if (alphaIndexer != null && alphaIndexer.containsKey(selectedIndex.getText().toString())) {
    			    int pos = alphaIndexer.get(selectedIndex.getText().toString());
    			    listContactLocations.setSelection(pos);
    		    }
	  		});
    		
    		layoutContactsLocationsSideIndex.addView(textView);
		}
	}
	
	private void setupView() {
		// A set refresh flag is consumed here, reset to false before reloading, so later checks of
		// this shared static flag see false. Without the flag, cached data is reused and only a
		// first visit calls the API.
		if (Main.refreshGroupContent) {
			Main.refreshGroupContent = false;
			//setup api call to get the directory data
			getDirectoryData();
		} else {
			if (contactsLocationsData==null) {
				//setup api call to get the directory data
				getDirectoryData();
			} else {
				//execute fragment creation now
				setupFragment();
			}
		}
	}
	
	private void getDirectoryData() {
    	//setup parameter variables
    	HashMap<String, String> apiParams = new HashMap<>();
		// appDirectoryType is "1" for contacts and "2" for any other tab. The API method below
		// follows the same split: getContacts or getLocations.
		apiParams.put("groupRef", globals.getGroupRef().toString());
		apiParams.put("appDirectoryType", TabView.equalsIgnoreCase(AppConstants.ContactsTabGroup) ? "1" : "2");

		//setup API call
		WeakReference<Context> context = new WeakReference<>(requireActivity().getApplicationContext());
		APIRequest apiRequest = new APIRequest(context, new APIRequestInterface() {
			@Override
			public void apiResultPreExecute() { 
				//show the progress container
		    	mActivity.showProgress();
			}
			
			@Override
			public void apiResultCallback(APIResult result) {
				//we made it through the api call and processing, no exceptions thrown, now decide what to do with our results
				if (isAdded() && getActivity()!=null) {
	        		//activity is still around, proceed
					switch (result.getApiResultCode()) {
						case AppConstants.STATUS_SUCCESS:
		                	//we were able to retrieve data - pass contact data to class variable
							contactsLocationsData = (ContactsLocationsData) result.getApiResultData();
							//execute fragment creation now
							setupFragment();
							break;
						// NOACTIVE, FAIL, ERROR and any unlisted code fall through to default:
						// progress is hidden and the generic error dialog is shown.
						case AppConstants.STATUS_NOACTIVE:
		                	//no message data was returned
						case AppConstants.STATUS_FAIL:
							//there was a failure in attempting to connect to the API
						case AppConstants.STATUS_ERROR:
							//there was a processing error or no data passed for repeat
						default:
							if (mActivity.isProgressShowing()) mActivity.hideProgress();
							//show error message
							alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_unexpected_text), false, true);
							break;
						case AppConstants.STATUS_NETWORK:
							// Progress is hidden at once. After one second, if the fragment is
							// still added, the app moves to NetworkError and this activity
							// finishes.
							if (mActivity.isProgressShowing()) mActivity.hideProgress();
							//go to the network error screen after a short delay
							new Handler(Looper.getMainLooper()).postDelayed(() -> {
								if (!isAdded()) return;
								//if progress still being shown
								mActivity.hideProgress();
								//go to network error
								Intent i = new Intent(getActivity(), NetworkError.class);
					    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								getActivity().finish();
							}, 1000);
							break;
					}
	        	}
			}
			
			@Override
			public void apiResultPostExecute() { }
		});
		apiRequest.setApiMethod(TabView.equalsIgnoreCase(AppConstants.ContactsTabGroup) ? "getContacts" : "getLocations");
		// The handler parses the response into the ContactsLocationsData that the success branch
		// reads from getApiResultData.
		apiRequest.setApiHandler(new ContactsLocationsHandler());
		apiRequest.setApiParams(apiParams);
        // The request starts here; apiResultPreExecute shows progress first, and the callback
        // above runs with the outcome.
        apiRequest.execute();
	}
	
	private void setupFragment() {
		// Data counts as present only when there is at least one id and the first id is not empty;
		// otherwise the empty-state layout is shown instead of the list.
		if (contactsLocationsData!=null && contactsLocationsData.getId().size()>0 && !contactsLocationsData.getId().get(0).isEmpty()) {
			//bind the listview with the content
			adapterData.clear();
			HashMap<String,String> map;
			// Every getter list is read at index i, so each list must be at least as long as
			// getId(), or get throws.
			for (int i=0;i<contactsLocationsData.getId().size();i++) {
				map = new HashMap<>();
				if (TabView.equalsIgnoreCase(AppConstants.ContactsTabGroup)) {
					map.put(KEY_ID, contactsLocationsData.getId().get(i));
					map.put(KEY_TITLE, contactsLocationsData.getTitle().get(i));
					map.put(KEY_NAME, contactsLocationsData.getName().get(i));
					map.put(KEY_FIRSTNAME, contactsLocationsData.getFirstName().get(i));
					map.put(KEY_LASTNAME, contactsLocationsData.getLastName().get(i));
					map.put(KEY_ADDRESS, contactsLocationsData.getAddress().get(i));
					map.put(KEY_ADDRESS_EXTRA, contactsLocationsData.getAddressExtra().get(i));
					map.put(KEY_CITY, contactsLocationsData.getCity().get(i));
					map.put(KEY_STATE, contactsLocationsData.getState().get(i));
					map.put(KEY_ZIP, contactsLocationsData.getZip().get(i));
					map.put(KEY_LATITUDE, contactsLocationsData.getLatitude().get(i));
					map.put(KEY_LONGITUDE, contactsLocationsData.getLongitude().get(i));
					map.put(KEY_EMAIL, contactsLocationsData.getEmail().get(i));
					map.put(KEY_PHONE, contactsLocationsData.getPhone().get(i));
					map.put(KEY_PHONE_ACTION, contactsLocationsData.getPhoneAction().get(i));
					map.put(KEY_CELL, contactsLocationsData.getCell().get(i));
					map.put(KEY_CELL_ACTION, contactsLocationsData.getCellAction().get(i));
					map.put(KEY_FAX, contactsLocationsData.getFax().get(i));
					map.put(KEY_FAX_ACTION, contactsLocationsData.getFaxAction().get(i));
					map.put(KEY_IMAGE, contactsLocationsData.getImage().get(i));
					map.put(KEY_THUMB, contactsLocationsData.getThumb().get(i));
					map.put(KEY_EXTRANOTE, contactsLocationsData.getExtraNote().get(i));
				} else {
					map.put(KEY_ID, contactsLocationsData.getId().get(i));
					map.put(KEY_NAME, contactsLocationsData.getName().get(i));
					map.put(KEY_ADDRESS, contactsLocationsData.getAddress().get(i));
					map.put(KEY_ADDRESS_EXTRA, contactsLocationsData.getAddressExtra().get(i));
					map.put(KEY_CITY, contactsLocationsData.getCity().get(i));
					map.put(KEY_STATE, contactsLocationsData.getState().get(i));
					map.put(KEY_ZIP, contactsLocationsData.getZip().get(i));
					map.put(KEY_LATITUDE, contactsLocationsData.getLatitude().get(i));
					map.put(KEY_LONGITUDE, contactsLocationsData.getLongitude().get(i));
					map.put(KEY_EMAIL, contactsLocationsData.getEmail().get(i));
					map.put(KEY_PHONE_ACTION, contactsLocationsData.getPhoneAction().get(i));
					map.put(KEY_PHONE, contactsLocationsData.getPhone().get(i));
					map.put(KEY_FAX, contactsLocationsData.getFax().get(i));
					map.put(KEY_FAX_ACTION, contactsLocationsData.getFaxAction().get(i));
					map.put(KEY_IMAGE, contactsLocationsData.getImage().get(i));
					map.put(KEY_THUMB, contactsLocationsData.getThumb().get(i));
					map.put(KEY_EXTRANOTE, contactsLocationsData.getExtraNote().get(i));
				}
				adapterData.add(map);
			}
			// The side index jumps to the first row under each letter
			alphaIndexer = new HashMap<>();
			for (int i = 0; i < adapterData.size(); i++) {
				// The key is the upper-cased first character of the last name for contacts, or of
				// the name for locations; that field must be non-empty. putIfAbsent keeps the
				// earliest index, so rows Adams(0), Allen(1), Baker(2) give {A=0, B=2}.
				alphaIndexer.putIfAbsent(adapterData.get(i).get(isContactListing ? KEY_LASTNAME : KEY_NAME).substring(0, 1).toUpperCase(), i);
			}
			contactsLocationsAdapter = new ContactsLocationsAdapter(requireActivity(), adapterData, isContactListing);
			listContactLocations.setAdapter(null);
			listContactLocations.setAdapter(contactsLocationsAdapter);
		    
			//clicking on the list item
			listContactLocations.setOnItemClickListener((parent, view, position, id) -> {
				//get the position currently shown and store it so we can come back
				scrollToPosition = position;
				//get the hashmap for the position clicked
				Bundle detailArgs = new Bundle();
				// The row is taken from the adapter, which is the source the list displays, rather
				// than from adapterData by index.
				HashMap<String, String> mapData = contactsLocationsAdapter.getItem(position);
				if (TabView.equalsIgnoreCase(AppConstants.ContactsTabGroup)) {
					//setup the data to use on the details fragment
					detailArgs.putString("Id", mapData.get(KEY_ID));
					detailArgs.putString("Title", mapData.get(KEY_TITLE));
					detailArgs.putString("Name", mapData.get(KEY_NAME));
					detailArgs.putString("FirstName", mapData.get(KEY_FIRSTNAME));
					detailArgs.putString("LastName", mapData.get(KEY_LASTNAME));
					detailArgs.putString("Address", mapData.get(KEY_ADDRESS));
					detailArgs.putString("City", mapData.get(KEY_CITY));
					detailArgs.putString("State", mapData.get(KEY_STATE));
					detailArgs.putString("Zip", mapData.get(KEY_ZIP));
					detailArgs.putString("Latitude", mapData.get(KEY_LATITUDE));
					detailArgs.putString("Longitude", mapData.get(KEY_LONGITUDE));
					detailArgs.putString("Email", mapData.get(KEY_EMAIL));
					detailArgs.putString("Phone", mapData.get(KEY_PHONE));
					detailArgs.putString("PhoneAction", mapData.get(KEY_PHONE_ACTION));
					detailArgs.putString("Cell", mapData.get(KEY_CELL));
					detailArgs.putString("CellAction", mapData.get(KEY_CELL_ACTION));
					detailArgs.putString("Fax", mapData.get(KEY_FAX));
					detailArgs.putString("FaxAction", mapData.get(KEY_FAX_ACTION));
					detailArgs.putString("Image", mapData.get(KEY_IMAGE));
					detailArgs.putString("Thumb", mapData.get(KEY_THUMB));
					detailArgs.putString("ExtraNote", mapData.get(KEY_EXTRANOTE));
				} else {
					//setup the data to use on the details fragment
					detailArgs.putString("Id", mapData.get(KEY_ID));	
					detailArgs.putString("Name", mapData.get(KEY_NAME));
					detailArgs.putString("Address", mapData.get(KEY_ADDRESS));
					detailArgs.putString("City", mapData.get(KEY_CITY));
					detailArgs.putString("State", mapData.get(KEY_STATE));
					detailArgs.putString("Zip", mapData.get(KEY_ZIP));
					detailArgs.putString("Latitude", mapData.get(KEY_LATITUDE));
					detailArgs.putString("Longitude", mapData.get(KEY_LONGITUDE));
					detailArgs.putString("Email", mapData.get(KEY_EMAIL));
					detailArgs.putString("Phone", mapData.get(KEY_PHONE));
					detailArgs.putString("PhoneAction", mapData.get(KEY_PHONE_ACTION));
					detailArgs.putString("Fax", mapData.get(KEY_FAX));
					detailArgs.putString("FaxAction", mapData.get(KEY_FAX_ACTION));
					detailArgs.putString("Image", mapData.get(KEY_IMAGE));
					detailArgs.putString("Thumb", mapData.get(KEY_THUMB));
					detailArgs.putString("ExtraNote", mapData.get(KEY_EXTRANOTE));
				}
				
				//tell the details which fragment to return too
				detailArgs.putString("ContentType", TabView);
				//create instance of the fragment
				final ContactsLocationsDetail detailsFragment = new ContactsLocationsDetail();
				detailsFragment.setArguments(detailArgs);
				//activate the activity and pass the target fragment
				if (TabView.equalsIgnoreCase(AppConstants.ContactsTabGroup)) {
					//show the contact details
					mActivity.pushFragments(AppConstants.ContactsTabGroup, "Details", detailsFragment, true, true);
				} else if (TabView.equalsIgnoreCase(AppConstants.LocationsTabGroup)) {
					//show the locations details
					mActivity.pushFragments(AppConstants.MoreTabGroup, "Details", detailsFragment, true, true);
				}
			});
			//scroll to item listed if passed
			if (scrollToPosition>0) {
				// The list is selected 100 ms later on the main thread. Any exception from
				// setSelection is ignored, and the position is reset to 0 either way.
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					try {
						//select the listing after attempting to scroll
						listContactLocations.setSelection(scrollToPosition);
					} catch (Exception ignored) { }
					//reset
					scrollToPosition = 0;
				}, 100);
			}
		} else {
    		//append the no items available to this layout
    		final RelativeLayout layoutNoItemsAvailable = mainView.findViewById(R.id.layoutNoItemsAvailable);
    		// Empty state: a no-data message, with the list and search hidden and a button leading
    		// to settings to pick groups.
    		layoutNoItemsAvailable.setVisibility(View.VISIBLE);
			final TextView lblNoDataHeading = mainView.findViewById(R.id.lblNoDataHeading);
			// The heading text changes only in the word contacts or locations, passed as a format
			// argument to the string resource.
			lblNoDataHeading.setText(isContactListing ? getString(R.string.no_data_heading_2, "contacts") : getString(R.string.no_data_heading_2, "locations"));
			//hide the list
			final RelativeLayout layoutContactsLocationsListContainer = mainView.findViewById(R.id.layoutContactsLocationsListContainer);
			layoutContactsLocationsListContainer.setVisibility(View.GONE);
			final LinearLayout layoutContactsLocationsSearchContainer = mainView.findViewById(R.id.layoutContactsLocationsSearchContainer);
            layoutContactsLocationsSearchContainer.setVisibility(View.GONE);
			//attach groups action
			Button btnGroups = mainView.findViewById(R.id.btnGroupsMain);
			btnGroups.setOnClickListener(v -> mActivity.goToSettings());
		}
		//apply the search if being used
		if (!txtContactsLocationsSearch.getText().toString().isEmpty() && contactsLocationsAdapter!=null) {
			contactsLocationsAdapter.getFilter().filter(txtContactsLocationsSearch.getText().toString());
		}
		//hide progress layer
		if (mActivity.isProgressShowing()) mActivity.hideProgress();
		//show the container by removing the background
		layoutContactsLocationsContainer.setBackgroundResource(R.drawable.bg_blank_filler);
	}
}
