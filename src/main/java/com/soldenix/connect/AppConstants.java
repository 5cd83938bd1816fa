package com.soldenix.connect;

public class AppConstants {
	
	//global app preferences
	public final static String SharedPrefName = "GraftonTaylorHealth-Generic";
	
	//shared preference settings
	public final static String SharedPrefFCMToken = "FCMToken";
	/**
	 * Keys into the shared preferences file named by SharedPrefName; renaming a key orphans values
	 * already stored under the old name.
	 */
	public final static String SharedPrefRegistrationId = "RegistrationID";
	public final static String SharedPrefRegistrationTags = "RegistrationTags";
	
	//push notification channel
	public final static String PushNotificationChannelId = "GraftonTaylorHealth_Generic_Channel";
	public final static String PushNotificationChannelName = "CountyClinic_Generic";
	public final static String PushNotificationDefaultTitle = "County Clinic";
	
	//app context groups
	public final static String AlertsTabGroup = "AlertsTabGroup";
    public final static String NewsTabGroup = "NewsTabGroup";
    public final static String EventsTabGroup = "EventsTabGroup";
	public final static String ContactsTabGroup = "ContactsTabGroup";
	public final static String LocationsTabGroup = "LocationsTabGroup";
	public final static String WebsiteTabGroup = "WebsiteTabGroup";
	public final static String SettingsTabGroup = "SettingsTabGroup";
	public final static String MoreTabGroup = "MoreTabGroup";
	
	//api processing status codes
	public final static int STATUS_FAIL = 0;
    public final static int STATUS_SUCCESS = 1;
    public final static int STATUS_ERROR = 2;
    public final static int STATUS_NETWORK = 3;
    /**
     * Reported when the call succeeds but no active data came back; ContactsLocations treats it
     * like a failure.
     */
    public final static int STATUS_NOACTIVE = 4;


	//application variables (app data)
	public final static String Domain = "countyclinic.example";
	/**
	 * Endpoint for API calls; apiVersion is fixed in the query string, so other parameters must be
	 * appended with an ampersand. The system property api.url points it elsewhere (the tests and the
	 * start point it at the API stand-in on this machine).
	 */
	public final static String XMLResourceRootUrl = System.getProperty("api.url", "https://appfeed.countyclinic.example/smartsite-api/?apiVersion=2.1"); //api root url
	public final static String WebSiteUrl = "https:///appfeed.countyclinic.example"; //website root url
	public final static String PrivacyPolicyUrl = "https://www.countyclinic.example/other-information/privacy-policy/78"; //privacy, rules and miscellaneous items (static information)

	/**
	 * File type labels; value comparisons elsewhere depend on these exact strings.
	 */
	public final static String FILETYPE_PICTURE = "picture";
	public final static String FILETYPE_DOCUMENT = "document";
	public final static String FILETYPE_DOWNLOAD = "download";
}
