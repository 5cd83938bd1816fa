package com.soldenix.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

/**
 * Holds the last dialog shown so its fonts can be restyled after showing.
 */
class AlertDialogManager {

    private AlertDialog alertDialog;

    /**
     * Function to display simple Alert Dialog
     * @param currentActivity - activity showing the dialog
     * @param title - alert dialog title
     * @param message - alert message
     * @param notFinish - unused
     * @param stateLoss - go back from the activity when OK is pressed
     */
    public void showAlertDialog(final Activity currentActivity, String title, String message, Boolean notFinish, final Boolean stateLoss) {

        // Child activities in an activity group cannot host dialogs well, so the parent is used
        // when there is one.
        final Context dialogContext;
        // Use the parent activity as the dialog context when there is one
        if(currentActivity.getParent() != null) {
            dialogContext = currentActivity.getParent();
        } else {
            dialogContext = currentActivity;
        }

        // Setup Dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogContext, R.style.AlertDialogTheme);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);

        // Set Dialog Message
        alertDialog.setMessage(message);

        // Set OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, dialogContext.getString(R.string.general_msg_ok), (dialog, which) -> {
            // stateLoss must be non-null; unboxing a null Boolean throws here.
            if(stateLoss) {
                // If going back fails, the activity is finished instead.
                try {currentActivity.onBackPressed();}
                catch (Exception e){currentActivity.finish();}
            }
        });

        // Show Message
        alertDialog.show();

        // Update New Alert Font
        updateAlertDialogFont(dialogContext);

    }

    /**
     * Each lookup may return null, such as for buttons that were never set; the resulting
     * exception stops the later steps, so the order here decides which views get the font.
     */
    private void updateAlertDialogFont(final Context mContext) {

        try {
            final Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/arial.ttf");
            // The title id is looked up by name because it is not public in android.R.
            final int titleId = mContext.getResources().getIdentifier("alertTitle", "id", "android");
            final TextView titleTextView = alertDialog.findViewById(titleId);
            titleTextView.setTypeface(font);
            final TextView messageTextView = alertDialog.findViewById(android.R.id.message);
            messageTextView.setTypeface(font);
            final Button positiveButton = alertDialog.findViewById(android.R.id.button1);
            positiveButton.setTypeface(font);
            final Button negativeButton = alertDialog.findViewById(android.R.id.button2);
            negativeButton.setTypeface(font);
            final Button neutralButton = alertDialog.findViewById(android.R.id.button3);
            neutralButton.setTypeface(font);
        } catch (Exception ignored) { }

    }

}
