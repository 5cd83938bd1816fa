/*
 * Shows one news item or event in a WebView and, for events, adds a button that opens the
 * calendar's insert screen prefilled from the fragment arguments. The ContentType argument picks
 * the type string sent to the server and decides whether the event controls appear. The arguments
 * bundle also supplies Date, StartTime, EndTime, Title, Description, AllDayEvent, ShareUrl and Id.
 * The WebView is prepared with the progress bar and share URL, then loaded by POSTing apiMethod,
 * contentId and contentType to the API root URL. On resume the app globals are checked, and the
 * app is sent back to Splash if they are not initialized.
 */
package com.soldenix.connect;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewsEventsDetail extends BaseFragment {

    private Globals globals;
    /**
     * Set from ContentType in onCreateView, and sent as the contentType value in the POST body.
     */
    private String TabView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_events_detail, container, false);

        ProgressBar progressBar = rootView.findViewById(R.id.progressNewsEventsDetail);
        WebView webView = rootView.findViewById(R.id.wvNewsEventsDetail);

        final Bundle arguments = requireArguments();

        // A missing ContentType defaults to "NewsTabGroup", giving "news"; a value other than the
        // two listed matches no case.
        switch (arguments.getString("ContentType", "NewsTabGroup")) {
            case "NewsTabGroup":
                TabView = "news";
                break;

            case "EventsTabGroup":
                TabView = "event";
                break;

        } // End Switch

        // Only events show the action container and calendar button; for news it keeps the
        // layout's own visibility.
        if (TabView.equalsIgnoreCase("event")) {

            // Show the Action View Container
            RelativeLayout layoutActionContainer = rootView.findViewById(R.id.layoutViewActionContainer);
            layoutActionContainer.setVisibility(View.VISIBLE);

            // Add Typeface
            Button btnAddToCalendar = rootView.findViewById(R.id.btnNewsEventsAddToCalendar);
            btnAddToCalendar.setTypeface(Main.titilliumTypeface);

            // Add Button Click Listener
            btnAddToCalendar.setOnClickListener(v -> {

                try {

                    Calendar beginTimeCalendar = Calendar.getInstance();
                    Calendar endTimeCalendar = Calendar.getInstance();
                    // Date and time arrive as separate strings joined with a space, so together
                    // they must fit this US-locale pattern: two-digit month/day, four-digit year,
                    // twelve-hour hour:minute and an AM/PM marker, e.g. a StartTime like "07:30
                    // PM".
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                    String beginTime = arguments.getString("Date") + " " + arguments.getString("StartTime");
                    String endTime = arguments.getString("Date") + " " + arguments.getString("EndTime");
                    // A missing or mismatched value makes parse throw, and the catch below shows a
                    // toast instead of opening the calendar.
                    beginTimeCalendar.setTime(formatter.parse(beginTime));
                    endTimeCalendar.setTime(formatter.parse(endTime));

                    Intent calendarIntent= new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTimeCalendar.getTimeInMillis())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeCalendar.getTimeInMillis())
                            .putExtra(CalendarContract.Events.TITLE, arguments.getString("Title"))
                            .putExtra(CalendarContract.Events.DESCRIPTION, arguments.getString("Description"));
                    // The empty-string default keeps a missing key from yielding null; "T" in
                    // either case marks the event all-day.
                    if (arguments.getString("AllDayEvent", "").equalsIgnoreCase("T")) {
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    }
                    // If no installed app handles the insert intent, startActivity throws and the
                    // same toast is shown.
                    startActivity(calendarIntent);

                } catch (Exception e) {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.error_unexpected_text), Toast.LENGTH_LONG);
                    toast.show();
                }

            });  // End BtnAddToCalendar Click Listener

        } // End IF isEvent ...

        // Add WebView
        TSGWebView.initializeWebView(webView, progressBar, arguments.getString("ShareUrl"));

        // Data to post
        String paramsToPost = "apiMethod=displayWebView" + "&" + "contentId=" + arguments.getString("Id") + "&" + "contentType=" + TabView;

        // Load webview with data
        webView.postUrl(AppConstants.XMLResourceRootUrl, paramsToPost.getBytes());

        return rootView;

    } // End onCreateView

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the application object cast to Globals; onResume fetches it again before checking
        // it.
        globals = (Globals) requireActivity().getApplicationContext();
    } // End of onCreate Method

    @Override
    public void onResume () {
        super.onResume();
        try {
            globals = (Globals) requireActivity().getApplicationContext();
            // Uninitialized Globals means app state is missing, so the app restarts from Splash:
            // CLEAR_TOP drops activities above it and finish closes this one.
            if (!globals.getIsInitialized()) {
                Intent i = new Intent(requireActivity(), Splash.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                requireActivity().finish();
            } else {
                // Reached only once Globals reports it is initialized.
                setupFragment();
            } // End IF !globals isInitialized ...
        } catch (Exception e) {
            // Restart the app again.
            Intent i = new Intent(requireActivity(), Splash.class);
            // Any exception during the check, such as the cast to Globals failing, takes the same
            // restart path.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            requireActivity().finish();
        } // End Try/Catch
    } // End onResume Method

    private void setupFragment() {
    } // End setupFragment Method

} // End Class ...
