/*
 * Builds one map of context data for Adobe Mobile analytics and sends it with page states and
 * actions. The constructor fills in brand, platform, the phone or tablet app name, a device string
 * and a visit-time string. Each track method then merges its event keys into that same map before
 * the call, so keys from one event stay in the map for later events until they are overwritten.
 * The static helpers build the device and visit strings and also store them in the mutable static
 * fields DEVICE_INFORMATION and VISITTIMEINFO.
 */
package com.prilano.citytv.phone.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.prilano.library.util.Devices;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Analytics {
    /*** SDK log name. */
    public static final String NAME = Analytics.class.getSimpleName();
    /*** Global Constants **/
    public static final String DEVELOPMENT_REPORT_SUITE_IDS = "rogersrmisportsdev";
    public static final String PRODUCTION_REPORT_SUITE_IDS = "rogersrmisports, rogersrmiglobal";
    public static final String TRACKING_SERVER = "om.rogersmedia.com";
    public static final String BRANDNAME = "city";
    public static final String APP_NAME_KEY = "appName";
    public static final String LANGUAGE_KEY = "language_key";
    public static final String OPERATING_COMPANY_KEY = "operatingCompany";
    public static final String BRAND_KEY = "brand";
    public static final String PLATFORM_KEY = "platform";
    public static final String APP_TYPE_KEY = "app_type";
    public static final String VIDEO_USER_AUTH_KEY = "authenticationStatus";
    public static final String VIDEO_STATE_KEY = "videoState";
    /***
     * Core Tracking
     **/
    public static final String ANALYTICS_PAGENAME_HOME = "home";
    public static final String ANALYTICS_PAGENAME_LOCATION_PICKER = "settings";
    public static final String CONTENT_NAME_KEY = "contentName";
    /*** JSON Field Child Object Labels **/
    //Device Info
    public static String DEVICE_INFORMATION_KEY = "deviceInformation";
    public static String DEVICE_INFORMATION = "";
    //Video Meta Data
    public static String VIDEO_META_DATA_KEY = "videoMetadata";
    public static String VIDEO_META_DATA = "";
    //Episode Meta Data
    public static String EPISODE_META_DATA_KEY = "episodeMetadata";
    public static String EPISODE_META_DATA = "";
    // Brightcove Meta Data
    public static String BRIGHTCOVE_META_DATA_KEY = "bcVideoMetadata";
    public static String SEGMENT_NUMBER = "segmentNumber";
    public static int sequenceCounter = 0;
    public static int segmentCounter = 0;
    public static String BRIGHTCOVE_META_DATA = "";
    //VisitInfo
    public static String VISITTIMEINFO_KEY = "visitTimeInformation";
    public static String VISITTIMEINFO = "";
    /*** Page Tracker & Intializer **/
    public static String previousMenu = "na";
    /**
     * Starts as "city : home".
     */
    public static String currentMenu = BRANDNAME + " : " + ANALYTICS_PAGENAME_HOME;
    /*** Application and Channel Identifiers **/
    public static final String DEV_APP = "devApp";
    public static final String SECTION = "section";
    public static final String AUTHENTICATION_ID = "authenticationID";
    public static final String AUTHENTICATOR_TYPE = "authenticationType";
    public static final String LOCATION = "location";
    public static final String REFERRING_DOMAIN = "referringDomain";
    public static final String PAGE_TYPE = "pageType";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CATEGORY = "category";
    public static final String SUB_SECTION = "subSection";
    public static final String APPLICATION_SUB_SECTION_2_KEY = "subSection2";
    public static final String PAGE_URL = "href";
    public static final String NOTIFICATIONPERMISSION = "notificationPermissions";
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String NOTIFICATION_TEXT = "NotificationText";
    public static final String PREVIOUSSTRING = "previousString";
    public static final String FAVOURITE = "userFavourites";
    public static final String BDU_PROVIDER = "bduProvider";
    public static final String CASTING = "casting";
    public static final String PAGES = "pages";
    public static final String ENTITLEMENT_STATUS = "entitlementStatus";
    /*
     * SDK Variables, Fields and Data Holders
     */
    private final HashMap<String, Object> contextData = new HashMap<>();
    private final Context context;

    /*** Constructor **/
    public Analytics(Context context) {
        this.context = context;

        contextData.put(LANGUAGE_KEY, "english");
        contextData.put(OPERATING_COMPANY_KEY, "television");
        contextData.put(BRAND_KEY, BRANDNAME);
        contextData.put(PLATFORM_KEY, "app");

        // Devices.isTabletScreen chooses the values: a phone gets "city video android phone app"
        // and "android phone", and a tablet gets the matching tablet strings.
        if (!Devices.isTabletScreen(context)) {
            contextData.put(APP_NAME_KEY, "city" + " video" + " android phone app");
            contextData.put(APP_TYPE_KEY, "android phone");
        } else {
            contextData.put(APP_NAME_KEY, "city" + " video" + " android tablet app");
            contextData.put(APP_TYPE_KEY, "android tablet");
        }

        // Both strings are computed once, here. The visit time sent with later events is therefore
        // the time this object was built, not the time of the event.
        contextData.put(DEVICE_INFORMATION_KEY, Analytics.getDeviceInformation(context));
        contextData.put(VISITTIMEINFO_KEY, Analytics.visitInfo());

    }

    /**
     * Copies each entry of data into the shared map, replacing any key already there, then reports
     * pageName as a state with the whole map. data must not be null, or the loop throws.
     */
    public void trackPageSection(String pageName, HashMap<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            contextData.put(key, value);
        }
        com.adobe.mobile.Analytics.trackState(pageName, contextData);
    }

    /**
     * Resets and refills the static VISITTIMEINFO, then returns it. The string is a leading space
     * followed by year, lowercase month name, day of month, lowercase weekday name, 24-hour hour,
     * minute and Unix seconds, joined by "|". Names follow the default locale.
     */
    public static String visitInfo() {
        VISITTIMEINFO = "";
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        String timestampInSeconds = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        VISITTIMEINFO += " " + Calendar.getInstance().get(Calendar.YEAR);
        VISITTIMEINFO += "|" + Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).toLowerCase();

        VISITTIMEINFO += "|" + Calendar.getInstance().get(Calendar.DATE);
        VISITTIMEINFO += "|" + Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toLowerCase();
        VISITTIMEINFO += "|" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        VISITTIMEINFO += "|" + Calendar.getInstance().get(Calendar.MINUTE);
        VISITTIMEINFO += "|" + timestampInSeconds;

        return VISITTIMEINFO;
    }

    /**
     * Rebuilds the static DEVICE_INFORMATION from a leading space, manufacturer, SDK level, app
     * version name, model, the OS name from nameOfOS, then "na" and "android". The first two
     * separators are " | " and the rest are "|".
     */
    public static String getDeviceInformation(Context context) {
        DEVICE_INFORMATION = "";
        // manufacturer | sdkVersion | appVersion|model|osName|na|android
        DEVICE_INFORMATION += " " + Build.MANUFACTURER;

        DEVICE_INFORMATION += " | " + Build.VERSION.SDK_INT;//androidVersion
        try {
            DEVICE_INFORMATION += " | " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;//appVersion
        } catch (PackageManager.NameNotFoundException e) {
            DEVICE_INFORMATION += " | ";
        }

        DEVICE_INFORMATION += "|" + Build.MODEL;// hardwareType
        DEVICE_INFORMATION += "|" + nameOfOS(context);
        DEVICE_INFORMATION += "|" + "na";
        DEVICE_INFORMATION += "|" + "android";

        return DEVICE_INFORMATION;
    }

    /**
     * Reads the stored flag from the app's private preferences and returns false when it was never
     * written.
     */
    public boolean getNotificationStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);
        return preferences.getBoolean("GLOBAL_NOTIFICATION_ALLOWED", false);
    }

    /**
     * Scans every public field of Build.VERSION_CODES and returns "android:" plus the lowercased
     * name of a field whose value equals the running SDK level. If several fields match, the last
     * one visited wins; no match gives "".
     */
    public static String nameOfOS(Context context) {
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String osName = "";

        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The fields are static, so the object passed in is ignored. A failed read leaves
                // -1, which never matches SDK_INT.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                osName = "android:" + fieldName.toLowerCase();
            }
        }
        return osName;
    }

    /**
     * Overwrites the four section and content keys in the shared map, so a null argument stores
     * null for that key. It then sends the action with the whole map, including any keys left over
     * from earlier page or video calls.
     */
    public void trackAction(String action, String section, String subSection, String subSection2, String contentName) {
        contextData.put(SECTION, section);
        contextData.put(SUB_SECTION, subSection);
        contextData.put(APPLICATION_SUB_SECTION_2_KEY, subSection2);
        contextData.put(CONTENT_NAME_KEY, contentName);
        com.adobe.mobile.Analytics.trackAction(action, contextData);
    }

    /**
     * Does the same merge as trackPageSection, but sends the data as an action instead of a page
     * state.
     */
    public void trackVideoStateSection(String action, HashMap<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            contextData.put(key, value);
        }

        com.adobe.mobile.Analytics.trackAction(action, contextData);
    }

}
