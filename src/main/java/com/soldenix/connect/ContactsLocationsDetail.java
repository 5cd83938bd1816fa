/*
 * Shows one contact or one location from values passed in the fragment arguments, and offers call,
 * email, add-to-device-contacts and, for locations, a map link. onCreateView reads the argument
 * bundle once to fill the labels, hides the rows that do not apply to the current content type,
 * starts the photo load and wires the buttons. Click listeners and createContact read the same
 * bundle again when they run. onResume sends the user to the splash screen when the application
 * object says it is not initialized.
 */
package com.soldenix.connect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

public class ContactsLocationsDetail extends BaseFragment {

    /**
     * Application object cast to Globals. It is set in onCreate and set again in onResume, and
     * createContact uses it to save the contact.
     */
    private Globals globals;
    private final AlertDialogManager alertDialog = new AlertDialogManager();
    /**
     * Set in onCreateView and read later by the click listeners and createContact, so
     * createContact must not run before the view has been created.
     */
    private Bundle args;

    private final int REQUEST_PERMISSION_USER_CONTACTS = 1;
    /**
     * Registered while the fields are initialized, because registerForActivityResult must be
     * called before the fragment is created. When the user grants WRITE_CONTACTS, the contact is
     * saved straight away.
     */
    private final ActivityResultLauncher<String> mPermissionResult = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (result) {
                        createContact();
                    } else {
                        // The rationale dialog appears only while the system will still show its
                        // own prompt. Its button launches the request again.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                            Globals.showPermissionsRationaleDialog(getActivity(), getString(R.string.general_msg_device_contacts_permission), (dialogInterface, which) -> mPermissionResult.launch(Manifest.permission.WRITE_CONTACTS));
                        }
                    }
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.contacts_locations_detail, container, false);

        // Throws if the fragment was created without arguments, so every caller must supply a
        // bundle.
        args = requireArguments();

        // Contact mode only when ContentType matches ContactsTabGroup, ignoring case. Any other
        // value, or a missing key (default ""), shows the record as a location.
        boolean isContactsList = args.getString("ContentType", "").equalsIgnoreCase("ContactsTabGroup");

        final RelativeLayout layoutContactLocationMapActions;
        LinearLayout layoutContactLocationsMapActionsLink;
        final AVLoadingIndicatorView imgContactsLocationsDetailPhotoLoader;
        ImageView imgContactsLocationsDetailPhoto;
        TextView lblContactsLocationsLine1;
        TextView lblContactsLocationsLine2;
        TextView lblContactsLocationsLine3;
        TextView lblContactsLocationsLine4;
        TextView lblContactsLocationsLine5Label;
        TextView lblContactsLocationsLine5;
        TextView lblContactLocationExtraNote;
        TableLayout tableLocationDetails;
        TextView txtContactsLocationsLocationDetailsLine1;
        TextView txtContactsLocationsLocationDetailsLine2;
        TextView txtContactsLocationsLocationDetailsLine3;
        TextView txtContactsLocationsLocationDetailsLine4;
        final TextView lblContactsLocationsDetailPhotoPlaceholder;
        Button btnContactsLocationsActionsCall;
        Button btnContactsLocationsActionsEmail;
        final Button btnContactsLocationsActionsAdd;

        layoutContactLocationMapActions = v.findViewById(R.id.layoutContactLocationMapActions);
        layoutContactLocationsMapActionsLink = v.findViewById(R.id.layoutContactLocationsMapActionsLink);
        imgContactsLocationsDetailPhotoLoader = v.findViewById(R.id.imgContactsLocationsDetailPhotoLoader);
        imgContactsLocationsDetailPhoto = v.findViewById(R.id.imgContactsLocationsDetailPhoto);
        // Clips the photo to the outline its layout gives it, so the image follows the view's
        // shape.
        imgContactsLocationsDetailPhoto.setClipToOutline(true);
        lblContactsLocationsLine1 = v.findViewById(R.id.lblContactsLocationsLine1);
        lblContactsLocationsLine2 = v.findViewById(R.id.lblContactsLocationsLine2);
        lblContactsLocationsLine3 = v.findViewById(R.id.lblContactsLocationsLine3);
        lblContactsLocationsLine4 = v.findViewById(R.id.lblContactsLocationsLine4);
        lblContactsLocationsLine5Label = v.findViewById(R.id.lblContactsLocationsLine5Label);
        lblContactsLocationsLine5 = v.findViewById(R.id.lblContactsLocationsLine5);
        lblContactLocationExtraNote = v.findViewById(R.id.lblContactLocationExtraNote);
        tableLocationDetails = v.findViewById(R.id.tableLocationDetails);
        txtContactsLocationsLocationDetailsLine1 = v.findViewById(R.id.txtContactsLocationsLocationDetailsLine1);
        txtContactsLocationsLocationDetailsLine2 = v.findViewById(R.id.txtContactsLocationsLocationDetailsLine2);
        txtContactsLocationsLocationDetailsLine3 = v.findViewById(R.id.txtContactsLocationsLocationDetailsLine3);
        txtContactsLocationsLocationDetailsLine4 = v.findViewById(R.id.txtContactsLocationsLocationDetailsLine4);
        lblContactsLocationsDetailPhotoPlaceholder = v.findViewById(R.id.lblContactsLocationsDetailPhotoPlaceholder);
        btnContactsLocationsActionsCall = v.findViewById(R.id.btnContactsLocationsActionsCall);
        btnContactsLocationsActionsEmail = v.findViewById(R.id.btnContactsLocationsActionsEmail);
        btnContactsLocationsActionsAdd = v.findViewById(R.id.btnContactsLocationsActionsAdd);

        // Set font
        btnContactsLocationsActionsAdd.setTypeface(Main.titilliumTypeface);
        btnContactsLocationsActionsCall.setTypeface(Main.titilliumTypeface);
        btnContactsLocationsActionsEmail.setTypeface(Main.titilliumTypeface);
        lblContactsLocationsLine1.setTypeface(Main.titilliumTypeface);

        // Define variables
        String name = args.getString("Name");
        // The "Not Available" default applies only when Title is absent; a Title that is present
        // but empty shows as blank. Phone and Email also fall back when empty. A phone is
        // formatted with US rules, so 5551234567 becomes (555) 123-4567.
        String title = args.getString("Title", "Not Available");
        String phone = args.getString("Phone", "").isEmpty() ? "Not Available" : PhoneNumberUtils.formatNumber(args.getString("Phone"), "US");
        String email = args.getString("Email", "").isEmpty() ? "Not Available" : args.getString("Email");
        String city = args.getString("City");
        String state = args.getString("State");
        // Holds "null" when a value is absent. That row is hidden in that case for contacts and
        // always hidden for locations.
        String cityState = city + ", " + state;

        // Set text
        lblContactsLocationsLine1.setText(name);
        lblContactsLocationsLine2.setText(title);
        lblContactsLocationsLine3.setText(phone);
        lblContactsLocationsLine4.setText(email);
        lblContactsLocationsLine5.setText(cityState);
        lblContactLocationExtraNote.setText(args.getString("ExtraNote", ""));

        // City information is optional
        if (isContactsList) {
            // getString with a default returns "" both for an absent key and for an empty value,
            // so a missing city or state hides the whole row and its label.
            if (args.getString("City", "").isEmpty() || args.getString("State", "").isEmpty()) {
                lblContactsLocationsLine5.setVisibility(View.GONE);
                lblContactsLocationsLine5Label.setVisibility(View.GONE);
            }
        }

        // Location mode swaps the title and city rows for the address table and the map actions.
        if (!isContactsList) {
            lblContactsLocationsLine2.setVisibility(View.GONE);
            lblContactsLocationsLine5Label.setVisibility(View.GONE);
            lblContactsLocationsLine5.setVisibility(View.GONE);
            tableLocationDetails.setVisibility(View.VISIBLE);
            layoutContactLocationMapActions.setVisibility(View.VISIBLE);
            layoutContactLocationsMapActionsLink.setVisibility(View.VISIBLE);

            txtContactsLocationsLocationDetailsLine1.setText(args.getString("Address"));
            txtContactsLocationsLocationDetailsLine2.setText(args.getString("City"));
            txtContactsLocationsLocationDetailsLine3.setText(args.getString("State"));
            txtContactsLocationsLocationDetailsLine4.setText(args.getString("Zip"));

            // Coordinates count as missing when a key is absent or its text is exactly "0". Either
            // one missing hides the map link.
            if (args.getString("Latitude", "0").equalsIgnoreCase("0") || args.getString("Longitude", "0").equalsIgnoreCase("0")) {
                layoutContactLocationsMapActionsLink.setVisibility(View.GONE);
            } else {
                // The bundle is read again when the link is tapped, to build the map fragment's
                // arguments.
                layoutContactLocationsMapActionsLink.setOnClickListener(view -> {
                    Bundle args1 = new Bundle();
                    args1.putString("PLACE_LATITUDE", args.getString("Latitude"));
                    args1.putString("PLACE_LONGITUDE", args.getString("Longitude"));

                    String placeName = args.getString("Name");
                    // Joined as "Address City, State Zip", with single spaces.
                    String placeSnippet = args.getString("Address") + " " + args.getString("City") + ", " + args.getString("State") + " " + args.getString("Zip");

                    args1.putString("PLACE_NAME", placeName);
                    args1.putString("PLACE_SNIPPET", placeSnippet);

                    GoogleMaps mapFragment = new GoogleMaps();
                    mapFragment.setArguments(args1);

                    // Pushes the map onto the MoreTabGroup stack under the key Map, so it opens in
                    // that tab, not the current one.
                    mActivity.pushFragments("MoreTabGroup", "Map", mapFragment, true, true);
                });
            }
        }

        // Get initials
        String initials;
        // Contacts use the first letters of FirstName and LastName, defaulting to N and A when
        // absent. Locations use the first two characters of Name. An empty string throws
        // StringIndexOutOfBoundsException, and so does a one-letter Name. Either way the catch
        // below sets NA.
        try {
            if (isContactsList) {
                initials = String.valueOf(args.getString("FirstName", "N").charAt(0)) + args.getString("LastName", "A").charAt(0);
            } else {
                initials = args.getString("Name", "NA").substring(0, 2);
            }
        } catch (Exception e) {
            initials = "NA";
        }

        // Example: FirstName jane, LastName doe gives jd, which becomes JD here.
        String initial = initials.toUpperCase();

        // Set placeholder
        lblContactsLocationsDetailPhotoPlaceholder.setText(initial);

        // Load the photo
        if (!args.getString("Image", "").trim().isEmpty()) {
            // Get the image
            Globals.imageLoader.displayImage(
                    args.getString("Image", null),
                    imgContactsLocationsDetailPhoto,
                    null,
                    new ImageLoadingListener() {
                        // On failure the spinner is hidden and a generic placeholder is shown
                        // stretched to fill the view. Unlike the success path, the initials label
                        // is left as it was.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgContactsLocationsDetailPhotoLoader.setVisibility(View.GONE);
                            imgContactsLocationsDetailPhoto.setImageResource(R.drawable.image_placeholder);
                            imgContactsLocationsDetailPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                            imgContactsLocationsDetailPhoto.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // On success the photo replaces both the spinner and the initials
                            // label.
                            imgContactsLocationsDetailPhoto.setVisibility(View.VISIBLE);
                            imgContactsLocationsDetailPhotoLoader.setVisibility(View.GONE);
                            lblContactsLocationsDetailPhotoPlaceholder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        } else {
            // No image URL, or one made only of whitespace: this is handled exactly like a failed
            // load.
            imgContactsLocationsDetailPhotoLoader.setVisibility(View.GONE);
            imgContactsLocationsDetailPhoto.setImageResource(R.drawable.image_placeholder);
            imgContactsLocationsDetailPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            imgContactsLocationsDetailPhoto.setVisibility(View.VISIBLE);
        }

        // Enable/Disable Call button
        if (args.getString("PhoneAction", "").isEmpty() && args.getString("CellAction", "").isEmpty()) {
            // The Call button stays disabled only when both PhoneAction and CellAction are empty
            // or absent.
            btnContactsLocationsActionsCall.setEnabled(false);
        } else {
            btnContactsLocationsActionsCall.setOnClickListener(view -> {
                // Use the tel: prefix to invoke the Phone app.
                Uri uri;
                // PhoneAction is preferred. CellAction is dialed only when PhoneAction is empty.
                // The regex keeps only digits and dots, so (555) 123-4567 becomes 5551234567.
                if (args.getString("PhoneAction", "").isEmpty()) {
                    uri = Uri.parse("tel:" + args.getString("CellAction", "").replaceAll("[^\\d.]", ""));
                } else {
                    uri = Uri.parse("tel:" + args.getString("PhoneAction", "").replaceAll("[^\\d.]", ""));
                }
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, uri));
            });
        }

        // Enable/Disable Email button
        if (args.getString("Email", "").isEmpty()) {
            // The raw Email argument is tested here, not the "Not Available" display text, so the
            // button is disabled when there is no address.
            btnContactsLocationsActionsEmail.setEnabled(false);
        } else {
            btnContactsLocationsActionsEmail.setOnClickListener(view -> {
                // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + args.getString("Email")));
                startActivity(Intent.createChooser(emailIntent, "Send E-mail"));
            });
        }

        btnContactsLocationsActionsAdd.setOnClickListener(view -> {
            try {
                // The contact is saved at once if either contacts permission is already granted.
                // Otherwise WRITE_CONTACTS is requested, and the launcher callback finishes the
                // save.
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ||
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                    createContact();
                } else {
                    mPermissionResult.launch(Manifest.permission.WRITE_CONTACTS);
                }
            } catch (Exception ignore) { }
        });

        return v;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // globals is set here, before any view exists, so it is ready when createContact runs.
        super.onCreate(savedInstanceState);

        // Get access to global variable
        globals = (Globals) requireActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the application object is not initialized, or reading it throws, Splash is started
        // and the host activity finishes. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
        // existing Splash in the task.
        try {
            // Get access to global variable
            globals = (Globals) requireActivity().getApplicationContext();

            // Check if app has been initialized
            if (!globals.getIsInitialized()) {
                // Redirect to the splash screen
                Intent splash = new Intent(requireActivity(), Splash.class);
                splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splash);
                requireActivity().finish();
            }
        } catch (Exception e) {
            // Redirect to the splash screen
            Intent splash = new Intent(requireActivity(), Splash.class);
            splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(splash);
            requireActivity().finish();
        }
    }

    private void setupFragment() {

    }

    /**
     * While an animation runs, the root view draws on a hardware layer, which is removed when it
     * ends. setupFragment runs after an enter animation ends, or right away when an enter has no
     * animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, final int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        // nextAnim is 0 when the transition has no animation resource, so there is nothing to
        // load.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            if (getView() != null) {
                //Make this a hardware layer temporarily
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // The listener runs after the animation ends, and the view may be gone by then, so
                // getView is checked again inside.
                anim.setAnimationListener(new Animation.AnimationListener() {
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
                            if (enter) setupFragment();
                        }
                    }
                });
            }
        } else if (enter) {
            setupFragment();
        }

        return anim;
    }

    /**
     * Saves the Name, two empty strings, PhoneAction, Email, the company name resource and Title,
     * in that order. It uses the raw PhoneAction, not the formatted Phone shown on screen. The
     * boolean result only chooses which toast appears.
     */
    private void createContact() {
        if (globals.SaveNewContact(args.getString("Name"), "", "", args.getString("PhoneAction", ""), args.getString("Email", ""), getString(R.string.company_name), args.getString("Title", ""))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.contact_created_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.contact_created_error), Toast.LENGTH_SHORT).show();
        }
    }
}
