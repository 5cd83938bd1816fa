/*
 * Shows one place, passed in the fragment arguments, on a Google map next to the user's position.
 * Once the enter animation ends, setupFragment checks location permission or asks for it through
 * mPermissionResult, and getUserLocationAndInitializeMap checks device location and fetches the
 * map, whose onMapReady leads to setupGoogleMaps and initializeLocationAndMap. That method polls
 * myLocation on a background thread; the location callback, onLocationChanged and the
 * last-location task can all fill it. Then createMap adds the user's pin, and mapLocations adds
 * the place, builds bounds and sets up the share action. Finally onMapLoaded fits the camera to
 * those bounds, so bounds must exist before the load callback is registered.
 */
package com.soldenix.connect;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleMaps extends BaseFragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnMapLoadedCallback {
    /**
     * Taken from the host activity in onCreateView and used only by mapLocations to show and wire
     * the share button.
     */
    private Main mainActivity;
    private RelativeLayout googleMapsLocationPermissionContainer;
    private Button googleMapsLocationPermissionGrantPermission;
    private LinearLayout layoutMapLoadingOverlay;
    private Globals globals;
    private Button btnMapHybrid, btnMapStandard, btnMapSatellite;
    private ImageButton btnMapFindMe;
    /**
     * Default marker tinted to hue 210, set in onMapReady; the find-me button uses it only when no
     * user pin has been placed yet.
     */
    private BitmapDescriptor bitmapDescriptor;
    private Bundle args;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Box around every marker, built in mapLocations and read by onMapLoaded to fit the camera.
     */
    private LatLngBounds bounds;
    private AlertDialog alert;
    /**
     * Markers placed on the map, the user's pin first and then the place; they feed the bounds.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Request code passed when the rationale dialog opens this app's settings page.
     */
    private final int REQUEST_PERMISSION_USER_LOCATION = 1;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Pending last-known-location lookup; the polling thread copies its result into myLocation
     * once the task has succeeded.
     */
    private Task<Location> lastLocationTask;
    private final AlertDialogManager alertDialog = new AlertDialogManager();
    /**
     * Latest user fix, written by mLocationCallback, onLocationChanged and the polling thread and
     * read on the UI thread; it stays null until one of them supplies a fix.
     */
    private Location myLocation;
    /**
     * True once myLocationPin holds a marker on the map, so find-me moves that pin instead of
     * adding another.
     */
    private boolean MyLocationMarker = false;
    private Marker myLocationPin;
    /**
     * One-shot high-accuracy request built by createLocationRequest and reused by
     * reattemptUserLocation.
     */
    private LocationRequest mLocationRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and caches views; map setup waits until the enter animation
        // ends (see onCreateAnimation).
        View view = inflater.inflate(R.layout.google_maps, container, false);
        mainActivity = ((Main) requireActivity()).getMainActivity();
        ViewGroup layoutGoogleMapsContainer = view.findViewById(R.id.layoutGoogleMapsContainer);
        Globals.applyCustomFont(layoutGoogleMapsContainer, FontClass.Arial(getContext()));
        // Holds the place name, snippet and coordinate strings that mapLocations reads.
        args = getArguments();
        btnMapHybrid = view.findViewById(R.id.btnMapHybrid);
        btnMapStandard = view.findViewById(R.id.btnMapStandard);
        btnMapSatellite = view.findViewById(R.id.btnMapSatellite);
        btnMapFindMe = view.findViewById(R.id.btnMapFindMe);
        googleMapsLocationPermissionContainer = view.findViewById(R.id.googleMapsLocationPermissionContainer);
        googleMapsLocationPermissionGrantPermission = view.findViewById(R.id.googleMapsLocationPermissionsGrantPermission);
        layoutMapLoadingOverlay = view.findViewById(R.id.layoutMapLoadingOverlay);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the view exists; it builds the location request and starts it right away
        // only if fine location is already granted.
        super.onCreate(savedInstanceState);
        globals = (Globals) requireActivity().getApplicationContext();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        createLocationRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            globals = (Globals) requireActivity().getApplicationContext();
            if (!globals.getIsInitialized()) {
                Intent intent = new Intent(requireActivity(), Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                requireActivity().finish();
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
    public Animation onCreateAnimation(int transit, final boolean fragmentShown, int enterAnim) {
        Animation anim = super.onCreateAnimation(transit, fragmentShown, enterAnim);
        // When the superclass supplies no animation but a resource id was given, the animation is
        // loaded from that id; an id of 0 means no animation.
        if (anim == null && enterAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), enterAnim);
        }
        if (anim != null && getView() != null) {
            // The view uses a hardware layer only while the animation runs, and the layer is
            // cleared when it ends.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        // Only an entering animation triggers setup; an exit animation just ends.
                        if (fragmentShown) setupFragment();
                    }
                }

                public void onAnimationRepeat(Animation animation) {}

                public void onAnimationStart(Animation animation) {}
            });
        } else if (fragmentShown) {
            // With no animation or no view, setup runs at once on entry.
            setupFragment();
        }
        return anim;
    }

    private void setupFragment() {
        // Goes straight on only when both fine and coarse location are granted; if either is
        // missing, both are requested and mPermissionResult continues the flow.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMapsLocationPermissionContainer.setVisibility(View.GONE);
                    // Starts the last-known-location lookup that the polling thread in
                    // initializeLocationAndMap checks.
                    lastLocationTask = mFusedLocationClient.getLastLocation();
                    getUserLocationAndInitializeMap();
        }
        else {
            // Fine and coarse are requested together, as Android 12 and later require.
            mPermissionResult.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    private void createLocationRequest() {
        // The 5 is the update interval in milliseconds; with no minimum gap and at most one
        // update, the request delivers a single high-accuracy fix and then ends.
        LocationRequest.Builder builder = new LocationRequest.Builder(5);
        builder.setMinUpdateIntervalMillis(0);
        builder.setMaxUpdates(1);
        builder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
        mLocationRequest = builder.build();
        // Reassigns the client through requireActivity, so this needs the fragment attached to its
        // activity.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        // Registered from onCreate only once location is granted; otherwise the permission
        // result starts it. The result only lands in myLocation through mLocationCallback.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Only stores the fix; the polling thread in initializeLocationAndMap is what notices the new
     * value.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            myLocation = locationResult.getLastLocation();
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(210);
        setupGoogleMaps();
    }

    private void setupGoogleMaps() {
        // Clears any earlier markers and starts from a fixed wide view at zoom 3 until the user's
        // location is known.
        map.clear();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.090240, -95.712891), 3));
        // The snippet is split on '|' and its third field is used as a phone number; for example
        // 'A|B|555 1234' offers to dial 5551234.
        map.setOnInfoWindowClickListener(marker -> {
            if (marker.getSnippet() != null && marker.getSnippet().contains("|")) {
                // A snippet with fewer than three fields has no phone number.
                String[] snippetInfo = marker.getSnippet().split("\\|");
                if (snippetInfo.length > 2 && snippetInfo[2].length() > 0) {
                    confirmCallPhoneNumber(snippetInfo[2]);
                }
            }
        });
        // setMyLocationEnabled needs fine location, so the built-in my-location layer is turned on
        // only when that permission is granted.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            map.setMyLocationEnabled(true);
        initializeLocationAndMap();
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        if (myLocation != null) mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void getUserLocationAndInitializeMap() {
        // Prompts for location settings when device location is off; otherwise it fetches the map
        // only while none is held, so repeated calls don't request it twice.
        boolean locationServicesEnabled = checkLocationServicesEnabled(requireActivity());
        if (!locationServicesEnabled) {
            buildAlertMessageNoGps();
        }
        else {
            try {
                MapsInitializer.initialize(requireActivity());
                if (map == null) {
                    mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                    // The map view stays hidden until mapLocations has placed the markers.
                    if (mapFragment.getView() != null) mapFragment.getView().setVisibility(View.INVISIBLE);
                    mapFragment.getMapAsync(this);
                }
            }
            catch (Exception e) {
                // Any failure while initializing Maps or finding the map fragment (a missing
                // fragment throws on getView) shows a dialog whose OK button leaves this screen.
                showGoogleMapsErrorDialog();
            }
        }
    }

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    private final ActivityResultLauncher<String[]> mPermissionResult = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // Only fine location decides the outcome; a grant of coarse location alone
                    // takes the else branch.
                    if (Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_FINE_LOCATION))) {
                        googleMapsLocationPermissionContainer.setVisibility(View.GONE);
                        // Restarts the location request, which onCreate could not start without
                        // permission, then continues to map setup.
                        reattemptUserLocation();
                        getUserLocationAndInitializeMap();
                    }
                    else {
                        // Shows the permission panel; its button asks again when the system still
                        // wants a rationale for both permissions, and otherwise leads through a
                        // rationale dialog to this app's settings page.
                        googleMapsLocationPermissionContainer.setVisibility(View.VISIBLE);
                        googleMapsLocationPermissionGrantPermission.setOnClickListener(v -> {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                                    && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                mPermissionResult.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                            }
                            else {
                                Globals.showPermissionsRationaleDialog(requireActivity(), getString(R.string.general_msg_device_location_permission), (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    ActivityCompat.startActivityForResult(requireActivity(), intent, REQUEST_PERMISSION_USER_LOCATION, null);
                                });
                            }
                        });
                    }
                }
            });

    private void reattemptUserLocation() {
        // Rebuilding the request also registers it now that fine location is granted; a new
        // last-location lookup and another registration follow, and a SecurityException leaves
        // myLocation null.
        createLocationRequest();
        try {
            lastLocationTask = mFusedLocationClient.getLastLocation();
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
        catch (SecurityException e) {
            myLocation = null;
        }
    }

    @Override
    public void onMapLoaded() {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
        }
    }

    private void initializeLocationAndMap() {
        // Shows progress, waits on a background thread for myLocation and hands over to createMap
        // on the UI thread, or shows an error when no fix arrives.
        mActivity.showProgress();
        boolean isOnline = NetworkStatus.getInstance(requireActivity().getApplicationContext()).isOnline(getActivity().getApplicationContext());
        // When offline, after one second it opens NetworkError and closes this activity; the
        // location thread below still starts either way.
        if (!isOnline) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                // Skips the redirect if the fragment was detached during the delay.
                if (!isAdded()) return;
                mActivity.hideProgress();
                Intent intent = new Intent(requireActivity(), NetworkError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                requireActivity().finish();
            }, 1000);
        }
        // Runs off the UI thread so the one-second sleeps don't block it; all UI work is posted
        // back through runOnUiThread.
        Thread GPS = new Thread(() -> {
            try {
                // Polls once a second, 11 checks in all (i = 0..10), so it gives up after roughly
                // eleven seconds without a location. The update callback or the successful
                // last-location task can fill myLocation meanwhile.
                for (int i = 0; i <= 10; i++) {
                    if (myLocation != null) {
                        getActivity().runOnUiThread(this::createMap);
                        return;
                    }
                    // Copies the cached location only after the task has succeeded; its result can
                    // still be null when the device has no cached fix, and then polling goes on.
                    if (lastLocationTask != null && lastLocationTask.isSuccessful())
                        myLocation = lastLocationTask.getResult();
                    Thread.sleep(1000);
                }
                // Reached when no check found a location; one that arrived during the last
                // sleep still goes to createMap.
                if (myLocation == null) {
                    getActivity().runOnUiThread(() -> {
                        if (mActivity.isProgressShowing()) mActivity.hideProgress();
                        alertDialog.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.map_error_location), false, true);
                    });
                } else {
                    getActivity().runOnUiThread(this::createMap);
                }
            } catch (Exception ignored) {}
        });
        GPS.start();
    }

    private void createMap() {
        // Adds the user's pin and zooms to it at level 12, then places the destination through
        // mapLocations; any failure there is swallowed, but the buttons below are wired either
        // way.
        if (mActivity.isProgressShowing()) mActivity.hideProgress();
        try {
            myLocationPin = map.addMarker(new MarkerOptions()
                    .position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                    .title("My Location")
                    .icon(bitmapDescriptorFromVector(getActivity(), R.drawable.icon_my_location)));
            markers.add(myLocationPin);
            MyLocationMarker = true;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 12));
            mapLocations();
        }
        catch (Exception ignored) {}
        // Each map-type button shows itself as active (black text, active background), resets the
        // other two to white text and plain backgrounds, then switches the map type.
        btnMapStandard.setOnClickListener(view -> {
            btnMapStandard.setTextColor(ContextCompat.getColor(requireActivity(), R.color.Black));
            btnMapStandard.setBackgroundResource(R.drawable.button_googlemap_left_active);
            btnMapHybrid.setTextColor(ContextCompat.getColor(requireActivity(), R.color.White));
            btnMapHybrid.setBackgroundResource(R.drawable.button_googlemap_center);
            btnMapSatellite.setTextColor(ContextCompat.getColor(requireActivity(), R.color.White));
            btnMapSatellite.setBackgroundResource(R.drawable.button_googlemap_right);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        });
        btnMapHybrid.setOnClickListener(view -> {
            btnMapHybrid.setTextColor(ContextCompat.getColor(requireActivity(), R.color.Black));
            btnMapHybrid.setBackgroundResource(R.drawable.button_googlemap_center_active);
            btnMapStandard.setTextColor(ContextCompat.getColor(requireActivity(), R.color.White));
            btnMapStandard.setBackgroundResource(R.drawable.button_googlemap_left);
            btnMapSatellite.setTextColor(ContextCompat.getColor(requireActivity(), R.color.White));
            btnMapSatellite.setBackgroundResource(R.drawable.button_googlemap_right);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        });
        btnMapSatellite.setOnClickListener(view -> {
            btnMapSatellite.setTextColor(ContextCompat.getColor(requireActivity(), R.color.Black));
            btnMapSatellite.setBackgroundResource(R.drawable.button_googlemap_right_active);
            btnMapStandard.setTextColor(ContextCompat.getColor(requireActivity(), R.color.White));
            btnMapStandard.setBackgroundResource(R.drawable.button_googlemap_left);
            btnMapHybrid.setTextColor(ContextCompat.getColor(requireActivity(), R.color.White));
            btnMapHybrid.setBackgroundResource(R.drawable.button_googlemap_center);
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });
        // Zooms to the stored fix at level 15, moving the existing pin or adding one with the
        // tinted default icon; with no fix it shows a centered toast instead.
        btnMapFindMe.setOnClickListener(view -> {
            if (myLocation != null) {
                double lat = myLocation.getLatitude();
                double lng = myLocation.getLongitude();
                LatLng latLng = new LatLng(lat, lng);
                if (MyLocationMarker) {
                    myLocationPin.setPosition(latLng);
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
                    map.animateCamera(update);
                }
                else {
                    myLocationPin = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                            .title("My Location")
                            .icon(bitmapDescriptor));
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
                    map.animateCamera(update);
                }
                MyLocationMarker = true;
            }
            else {
                Toast toast =  Toast.makeText(getActivity(), getString(R.string.map_error_location), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private void mapLocations() {
        // Missing coordinates default to "0", giving the point 0,0; a non-numeric string throws
        // here, outside this try, and createMap's catch ends the setup.
        double loc_lat = Double.parseDouble(args.getString("PLACE_LATITUDE", "0"));
        double loc_lng = Double.parseDouble(args.getString("PLACE_LONGITUDE", "0"));
        try {
            Marker LocMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(loc_lat, loc_lng))
                    .title(args.getString("PLACE_NAME"))
                    .snippet(args.getString("PLACE_SNIPPET"))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker)));
            markers.add(LocMarker);
        }
        catch (Exception ignored) {}
        // Reveals the map view hidden in getUserLocationAndInitializeMap.
        if (mapFragment.getView() != null) mapFragment.getView().setVisibility(View.VISIBLE);
        map.setOnMapLoadedCallback(this);
        // The box covers the user pin and every marker; with the pin at (10, 20) and the place at
        // (12, 18), it spans latitude 10 to 12 and longitude 18 to 20.
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        b.include(myLocationPin.getPosition());
        for (Marker m : markers) { b.include(m.getPosition()); }
        bounds = b.build();
        mainActivity.setShareButtonVisible(true);
        // Shares the place name followed by a maps query link built from the parsed coordinates,
        // through the system share chooser.
        mainActivity.setShareButtonOnClickListener(mi -> {
            String encodedString = args.getString("PLACE_NAME") + "   http://maps.google.com/maps?q=loc:" + loc_lat + "," + loc_lng;
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Sharing Location");
            i.putExtra(Intent.EXTRA_TEXT, encodedString);
            startActivity(Intent.createChooser(i, "Share Location"));
            return false;
        });
        if (mActivity.isProgressShowing()) mActivity.hideProgress();
        // The loading overlay is removed only after the markers and bounds are in place.
        layoutMapLoadingOverlay.setVisibility(View.GONE);
    }

    private void buildAlertMessageNoGps() {
        // Non-cancelable prompt: Yes opens location settings and No leaves this screen through
        // popFragments; it is kept in alert so onDestroy can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.map_error_gps_required))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.general_msg_yes), (dialog, id) -> {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                })
                .setNegativeButton(getResources().getString(R.string.general_msg_no), (dialog, id) -> {
                    dialog.cancel();
                    mActivity.popFragments();
                });
        alert = builder.create();
        alert.show();
    }

    @Override
    public void onDestroy() {
        // Dismisses the location-services prompt so it doesn't outlive the fragment.
        if (alert != null) alert.dismiss();
        super.onDestroy();
    }

    private void confirmCallPhoneNumber(String phone_number) {
        // Asks before dialing and keeps only the digits, so '(555) 123-4567' becomes
        // tel:5551234567; ACTION_DIAL opens the dialer without placing the call.
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_phone_white)
                .setTitle(R.string.general_action_call)
                .setMessage(R.string.general_call_location)
                .setPositiveButton(R.string.general_msg_yes, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone_number.replaceAll("[^\\d]", "")));
                    startActivity(intent);
                }).setNegativeButton(R.string.general_msg_no, null).show();
    }

    private boolean checkLocationServicesEnabled(Context context) {
        // Any location mode other than off counts as enabled; if the setting can't be read, it
        // reports disabled, which brings up the location-services prompt.
        boolean gpsEnabled = false;
        try {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            gpsEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } catch (Settings.SettingNotFoundException ignored) {}
        return gpsEnabled;
    }

    private void showGoogleMapsErrorDialog() {
        // The OK button leaves this screen through popFragments.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(R.string.google_map_error_dialog_text)
                .setIcon(R.drawable.icon_alert_large_gray)
                .setPositiveButton("OK", (dialog, id) -> mActivity.popFragments())
                .show();
    }

    @Override
    public void onPause() {
        // Hides progress and stops updates; only createLocationRequest and reattemptUserLocation
        // register them again, and those run from onCreate or after a permission grant.
        if (mActivity.isProgressShowing()) mActivity.hideProgress();
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onPause();
    }

    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        // Draws a vector drawable at its own size into an ARGB_8888 bitmap, since marker icons are
        // made from bitmaps; a 24x24 drawable gives a 24x24 bitmap.
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
