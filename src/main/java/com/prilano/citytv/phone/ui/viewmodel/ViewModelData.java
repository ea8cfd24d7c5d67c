/*
 * Fetches the broadcaster's config, shows, videos, spotlights, schedule, live feed and location
 * over HTTPS, and keeps both the raw JSON and the models built from it for the app's screens. Each
 * network read goes through readJsonFromNetworkAsync2 or readJsonFromNetworkAsync, which run an
 * OkHttp call in an AsyncTask and wait for its result, so every fetching method blocks its caller
 * and returns an outcome already decided, even when it is wrapped in a Single. parseConfigAPI,
 * parseShowAPI, parseVideoAPI and parseSpotlightAPI read only the JSON stored by
 * initConfigAPICall, initShowsAPICall, initVideoAPICall and initSpotlight, so each needs its init
 * call first. The city links location and schedule: initLocation saves the region as CURRENT_CITY
 * in shared preferences and sets userPreferredCityClock, and initScheduleAPICall and
 * getTimeZoneCity read that city back. Watched progress is loaded from a private file and
 * refreshed against the videos endpoint.
 */
package com.prilano.citytv.phone.ui.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.library.Cities;
import com.prilano.citytv.phone.library.Location;
import com.prilano.citytv.phone.model.AdbModelJava;
import com.prilano.citytv.phone.model.BduModelJava;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;
import com.prilano.citytv.phone.model.DeviceModelJava;
import com.prilano.citytv.phone.model.LiveModel;
import com.prilano.citytv.phone.model.SettingsJava;
import com.prilano.citytv.phone.model.ShowModel;
import com.prilano.citytv.phone.model.Spotlightjava;
import com.prilano.citytv.phone.model.VideoCmsJava;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.model.WatchedContent;
import com.prilano.citytv.phone.model.WatchedShow;
import com.prilano.library.network.OkHttp;
import com.prilano.library.util.Logs;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Clock;
import org.threeten.bp.DateTimeException;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class ViewModelData extends AndroidViewModel {
    /**
     * Static, so shared by every instance and kept after the ViewModel is cleared. parseVideoAPI
     * rebuilds listofclip; parseLiveSchedule rebuilds listofschedule.
     */
    public static final List<VideoModelJava> listofclip = new ArrayList<>();
    public static final List<BroadcastScheduleJava> listofschedule = new ArrayList<>();
    /**
     * Raw config response, read by parseConfigAPI and videocmsCall; it changes only when a new
     * body parses as a JSON object.
     */
    public JSONObject configJson = new JSONObject();
    /**
     * showJson, videoJson and spotlightJson hold the last array their init call parsed; a failed
     * fetch or parse leaves the previous array in place for the matching parse method.
     */
    public JSONArray showJson = new JSONArray();
    public JSONArray videoJson = new JSONArray();
    public JSONArray spotlightJson = new JSONArray();
    public AdbModelJava adb;
    public JSONObject oauthJson = new JSONObject();
    /**
     * Built by parseShowAPI and keyed by show_id; null until that runs.
     */
    public Map<Integer, ShowModel> showModelMap;
    /**
     * Built by parseVideoAPI and keyed by each video's title; null until then, and handed out by
     * getVodPlaylists.
     */
    public Map<String, List<VideoModelJava>> videoplayList;
    /**
     * Both watched maps are rebuilt by initWatchedContent: shows keyed by showId, content keyed by
     * its video's referenceid.
     */
    public Map<Integer, WatchedShow> watchedShowMap;
    public Map<String, WatchedContent> watchedContentMap;
    /**
     * Outer keys are days ordered by the date they parse to; inner keys are start times in plain
     * text order.
     */
    public TreeMap<String, TreeMap<String, BroadcastScheduleJava>> scheduleMap;
    public List<VideoCmsJava> brightcoveAccounts;
    public Cities cities;
    /**
     * Filled by parseLiveSchedule with the entries in the three-hour window after the earliest
     * remaining start.
     */
    public List<BroadcastScheduleJava> liveScheduleList;
    /**
     * Set by initLocation from the zone of the stored city; null until that succeeds.
     */
    public Clock userPreferredCityClock;
    /**
     * Static, so one fetched location serves every instance; written by getLocation and
     * initLocation.
     */
    public static Location location;

    public ViewModelData(Application application) {
        super(application);
    }

    public Map<Integer, ShowModel> getShowModelMap() {
        return showModelMap;
    }

    public Map<Integer, WatchedShow> getWatchedShowMap() {
        return watchedShowMap;
    }

    public Map<String, WatchedContent> getWatchedContentMap() {
        return watchedContentMap;
    }

    public TreeMap<String, TreeMap<String, BroadcastScheduleJava>> getScheduleMap() {
        return scheduleMap;
    }

    /**
     * Before parseLiveSchedule has run, this returns the shared immutable empty list rather than
     * null, so callers can iterate it but not add to it.
     */
    public List<BroadcastScheduleJava> getLiveScheduleList(){

        if (liveScheduleList == null) {
            return Collections.emptyList();
        }

        return liveScheduleList;
    }

    /**
     * Fetches the live feed for one region synchronously and wraps it in a LiveModel; a network or
     * JSON error is printed and gives null.
     */
    public LiveModel getLive(String cityName) {

        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("www.broadcaster.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("live")
                .appendQueryParameter("region", cityName);

        final String showURL = builder.build().toString();

        final Pair<String, Exception> result = readJsonFromNetworkAsync2(showURL);

        // On a network error the body stays empty, which the JSONObject constructor rejects with a
        // JSONException, so both kinds of failure end in the catch below.
        String jsonString = "";
        if (result.second == null) {
            jsonString = result.first;
        }

        LiveModel liveModelObj = null;
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            liveModelObj = new LiveModel(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return liveModelObj;
    }

    public List<VideoCmsJava> getBrightcoveAccounts() {
        return brightcoveAccounts;
    }

    public AdbModelJava getAdb() {
        return adb;
    }

    public Cities getCities() {
        return cities;
    }

    /**
     * Fetches only on the first call and keeps the result in the static field; if the fetch or
     * parse fails the field stays null, so the next call tries again.
     */
    public Location getLocation() {
        if (location == null) {
            final Pair<String, Exception> result = readJsonFromNetworkAsync(getApplication()
                    .getString(R.string.application_location_service));

            String jsonString = "";
            if (result.second == null) {
                jsonString = result.first;
            }
            try {
                final JSONObject jsonObject = new JSONObject(jsonString);
                location = new Location(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return location;
    }

    /**
     * Joins date and time and parses them as "yyyy-MM-dd HH:mm:ss" in the device's default zone,
     * so "20:30:00" becomes 20:30 local time on that date. If parsing fails, the stack trace is
     * printed and the current time is returned instead.
     */
    public Date concatDateTime(String date, String time) {
        String dateAndTime = date + " " + time;
        Date result = new Date();
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            result = formatter.parse(dateAndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calendar arithmetic carries into the date, so 23:30:00 plus 3600 seconds gives 00:30:00 on
     * the next day; a negative count moves backwards.
     */
    public static Date addSeconds(Date date, Integer seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    /**
     * Turns the schedule array into three views: listofschedule with every entry sorted by date,
     * scheduleMap grouping the next 14 days' remaining entries by day and start time, and
     * liveScheduleList with the first three hours of those. A null array counts as empty.
     */
    public void parseLiveSchedule(JSONArray scheduleObj) {
        int scheduleSize = (scheduleObj != null) ? scheduleObj.length() : 0;

        // A new fetch, perhaps for another city, replaces the entries of the last one.
        listofschedule.clear();
        for (int j = 0; j < scheduleSize; j++) {
            JSONObject scheduleJson = scheduleObj.optJSONObject(j);
            BroadcastScheduleJava bObj = new BroadcastScheduleJava(scheduleJson);
            listofschedule.add(bObj);
        }

        // Outer keys are ordered by the instant they parse to, using the pattern from the
        // schedule_yyyymmdd resource in the current city's zone. Two keys that parse to the same
        // instant compare equal and share one slot. When getTimeZoneCity returns "",
        // TimeZone.getTimeZone falls back to GMT.
        scheduleMap = new TreeMap<String, TreeMap<String, BroadcastScheduleJava>>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (formattedTimestamp(lhs).before(formattedTimestamp(rhs))) {
                    return -1;

                } else if (formattedTimestamp(rhs).before(formattedTimestamp(lhs))) {
                    return 1;
                }

                return 0;
            }

            // A new formatter is built on each call; a key that does not parse is treated as the
            // current time.
            private Date formattedTimestamp(String timestamp) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(getApplication().getString(R.string.schedule_yyyymmdd), Locale.CANADA);
                    sdf.setTimeZone(TimeZone.getTimeZone(getTimeZoneCity()));
                    return sdf.parse(timestamp);

                } catch (ParseException e) {
                }

                return new Date();
            }
        });

        ZonedDateTime.now(userPreferredCityClock).toLocalDateTime().toLocalDate();


        // Dates are "yyyy-MM-dd" strings, whose text order equals calendar order. This sort only
        // sets the order of listofschedule itself, because each day is filtered and sorted again
        // below.
        Collections.sort(listofschedule, new Comparator<BroadcastScheduleJava>() {
            public int compare(final BroadcastScheduleJava object1, final BroadcastScheduleJava object2) {
                return object1.date.compareTo(object2.date);
            }
        });

        scheduleMap.clear();

        // One pass per day, from today (x = 0) to 13 days ahead in the device's default calendar,
        // which is the same 14-day span that initScheduleAPICall requests.
        for (int x = 0; x < 14; x++) {

            TreeMap<String, BroadcastScheduleJava> timeScheduleMap = new
                    TreeMap<String, BroadcastScheduleJava>();

            // The calendar is created again on each pass, so x is added to today and not to the
            // previous day.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, x);

            // Formatting and parsing back drops the time of day, so finalDateTime is local
            // midnight and cDate is the "yyyy-MM-dd" text that the day's entries must match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date finalDateTime = null;
            try {
                String formattedDate = sdf.format(c.getTime());
                finalDateTime = sdf.parse(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String cDate = sdf.format(finalDateTime);

            List<BroadcastScheduleJava> filterDaySchedule = new ArrayList<>();

            for (BroadcastScheduleJava aListofschedule : listofschedule) {
                // Only an exact text match counts, so an entry whose date is written in another
                // form falls into no day.
                if (aListofschedule.getDate().equals(cDate)) {
                    filterDaySchedule.add(aListofschedule);
                }
            }

            // For zero-padded "HH:mm:ss" start times, text order matches clock order.
            Collections.sort(filterDaySchedule, new Comparator<BroadcastScheduleJava>() {
                public int compare(final BroadcastScheduleJava object1, final BroadcastScheduleJava object2) {
                    return object1.start_time.compareTo(object2.start_time);
                }
            });

            /**
             * For today, keep only upcoming and currently airing entries.
             */
            List<BroadcastScheduleJava> futureScheduleOnly = new ArrayList<>();
            // Only today is checked against the current time; each entry is compared with a fresh
            // reading of now.
            if (x == 0) {
                for (int n = 0; n < filterDaySchedule.size(); n++) {

                    BroadcastScheduleJava scheduleEntry = filterDaySchedule.get(n);

                    // The format and parse round trip leaves now truncated to whole seconds.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 0);

                    SimpleDateFormat curDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDateTime = new Date();
                    try {
                        String curDateT = curDate.format(cal.getTime());
                        curDateTime = curDate.parse(curDateT);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    Date startCal = concatDateTime(scheduleEntry.date, scheduleEntry.start_time);
                    // duration is a count of seconds as text; a non-numeric value throws
                    // NumberFormatException, which neither this method nor initScheduleAPICall
                    // catches.
                    Date endCal = addSeconds(startCal, Integer.parseInt(scheduleEntry.duration));

                    // && binds before ||, so an entry is kept if it starts later or if now lies
                    // strictly between its start and end. With a start of 20:00:00 and a duration
                    // of "1800", now at 19:50 or 20:10 keeps the entry and 20:40 drops it; now
                    // exactly at the start, to the second, drops it as well.
                    if (curDateTime.before(startCal) || curDateTime.after(startCal) && curDateTime.before(endCal)) {
                        futureScheduleOnly.add(scheduleEntry);
                    }

                }


            } else {
                // Later days keep every entry, already sorted by start time.
                futureScheduleOnly = filterDaySchedule;
            }


            for (BroadcastScheduleJava aFutureScheduleOnly : futureScheduleOnly) {
                // Keyed by start_time, so when two entries share a start on one day, only the
                // later one in the sorted list remains.
                timeScheduleMap.put(aFutureScheduleOnly.start_time, aFutureScheduleOnly);
            }

            // Days with no entries left get no key, so the first outer key is the first day that
            // still has something to air.
            if (!timeScheduleMap.isEmpty()) {
                scheduleMap.put(sdf.format(finalDateTime), timeScheduleMap);
            }

        }


        liveScheduleList = new ArrayList<>();

        //send 3 hours of scheduleList
        if (scheduleMap.size() > 0) {

            // The window opens at the earliest start in scheduleMap, which for today is the first
            // entry still upcoming or airing, and closes three hours later, truncated to the
            // minute; entries at or before the close are kept. A window opening at 20:00 closes at
            // 23:00, so 20:00, 21:30 and 23:00 are added and 23:30 ends the pass. A window opening
            // at 22:30 runs into the next day's entries up to 01:30.
            Long LIVE_PLAYLIST_TIME_FRAME = 3L;

            // Set from the first entry reached, then fixed for the rest of the pass.
            LocalDateTime liveThreshold = null;

            for (Map.Entry<String, TreeMap<String, BroadcastScheduleJava>> entry : scheduleMap.entrySet()) {

                final TreeMap<String, BroadcastScheduleJava> schedulesByDate = entry.getValue();
                final String strDate = entry.getKey();

                String[] date = strDate.split("-");
                // Keys are written by sdf as "yyyy-MM-dd", so splitting on "-" yields year, month
                // and day in that order.
                final LocalDate localDateFromString = LocalDate.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));

                for (Map.Entry<String, BroadcastScheduleJava> timeEntry : schedulesByDate.entrySet()) {

                    BroadcastScheduleJava broadcastSchedule = timeEntry.getValue();
                    String timeString = timeEntry.getKey();

                    // LocalTime.parse expects ISO text such as "20:00" or "20:00:00"; other forms
                    // throw DateTimeParseException out of this method.
                    LocalTime localTime = LocalTime.parse(timeString);
                    LocalDateTime startDateTime = LocalDateTime.of(localDateFromString, localTime);

                    if (liveThreshold == null) {
                        liveThreshold = startDateTime.plusHours(LIVE_PLAYLIST_TIME_FRAME)
                                .truncatedTo(ChronoUnit.MINUTES);
                    }


                    if (startDateTime.isAfter(liveThreshold)){
                        // Both maps iterate in ascending order, so every remaining entry is also
                        // past the window and the method can end here.
                        return;
                    }

                    liveScheduleList.add(broadcastSchedule);
                }
            }
        }
    }

    /**
     * Fetches the android config and stores it in configJson. With enable set, it also reads the
     * settings at once; otherwise the settings wait for parseConfigAPI. The fetch runs when this
     * method is called, and the Single only carries the result, which is false when the body is
     * missing or is not a JSON object.
     */
    public Single<Boolean> initConfigAPICall(Boolean enable) {
        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("www.broadcaster.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("config")
                .appendQueryParameter("device", "android");

        final String configURL = builder.build().toString();

        final Pair<String, Exception> result = readJsonFromNetworkAsync2(configURL);

        String jsonString = "";
        if (result.second == null) {
            jsonString = result.first;

        }

        try {
            // configJson is assigned only after the constructor succeeds, so a failed call keeps
            // the previous config.
            configJson = new JSONObject(jsonString);
            if (enable)
                settingsCall(configJson);
        } catch (JSONException e) {
            return Single.fromCallable(() -> false);
        }
        return Single.fromCallable(() -> true);

    }

    /**
     * Fetches the shows JSON, later parsed by {@link #parseShowAPI()}.
     *
     * @return false -> Error
     * true -> Got All Required Data
     */
    public Single<Boolean> initShowsAPICall() {

        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("www.broadcaster.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("shows")
                .appendQueryParameter("sort", "^title");

        final String configURL = builder.build().toString();

        final Pair<String, Exception> result = readJsonFromNetworkAsync2(configURL);

        String jsonString = "";
        if (result.second == null) {
            jsonString = result.first;
        }

        try {
            showJson = new JSONArray(jsonString);
        } catch (JSONException e) {
            return Single.fromCallable(() -> false);
        }
        return Single.fromCallable(() -> true);
    }

    /**
     * Fetches the videos JSON, later parsed by {@link #parseVideoAPI()}.
     *
     * @return false -> Error
     * true -> Got All Required Data
     */
    public Single<Boolean> initVideoAPICall() {
        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("www.broadcaster.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("videos")
                .appendQueryParameter("type", "episode")
                .appendQueryParameter("tier", "free")
                .appendQueryParameter("sort", "^date");

        final String configURL = builder.build().toString();

        final Pair<String, Exception> result = readJsonFromNetworkAsync2(configURL);

        String jsonString = "";
        if (result.second == null) {
            jsonString = result.first;
        }

        try {
            videoJson = new JSONArray(jsonString);
        } catch (JSONException e) {
            return Single.fromCallable(() -> false);
        }
        return Single.fromCallable(() -> true);
    }

    /**
     * Fetches the schedule of the current city for the next 14 days and parses it
     * with {@link #parseLiveSchedule(JSONArray)}.
     *
     * @return false -> Error
     * true -> Got All Required Data
     */
    public Single<Boolean> initScheduleAPICall() {

        Calendar c = Calendar.getInstance();

        System.out.println("Current time => " + c);

        // Both dates use the device's default zone, and the end is 14 days after today.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = df.format(c.getTime());

        c.add(Calendar.DAY_OF_YEAR, 14);
        String endDate = df.format(c.getTime());

        // CURRENT_CITY is written by initLocation; when it is absent, no request is made and the
        // result is false.
        final String currentCity = getApplication().getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE)
                .getString("CURRENT_CITY", "");

        if (TextUtils.isEmpty(currentCity)) {
            return Single.fromCallable(() -> false);
        }

        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.broadcaster.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("schedule")
                .appendQueryParameter("channel", currentCity.toLowerCase())
                .appendQueryParameter("start", startDate)
                .appendQueryParameter("end", endDate);

        final String scheduleURL = builder.build().toString();

        final Pair<String, Exception> result = readJsonFromNetworkAsync2(scheduleURL);

        String jsonString = "";
        if (result.second == null) {
            jsonString = result.first;
        }
        try {
            // Unlike the other init calls, this one parses at once. A failed fetch yields "" and a
            // JSONException before parseLiveSchedule touches any state.
            parseLiveSchedule(new JSONArray(jsonString));
        } catch (JSONException e) {
            return Single.fromCallable(() -> false);
        }
        return Single.fromCallable(() -> true);
    }

    /**
     * Fetches the spotlights JSON, later parsed by {@link #parseSpotlightAPI()}.
     *
     * @return false -> Error
     * true -> Got All Required Data
     */
    public Single<Boolean> initSpotlight() {
        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("www.broadcaster.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("spotlights");

        final String spotlight = builder.build().toString();


        final Pair<String, Exception> result = readJsonFromNetworkAsync2(spotlight);

        String jsonString = "";
        if (result.second == null) {
            jsonString = result.first;
        }

        try {
            spotlightJson = new JSONArray(jsonString);
        } catch (JSONException e) {
            return Single.fromCallable(() -> false);
        }
        return Single.fromCallable(() -> true);
    }


    /**
     * Fetches one show, with its id as a path segment, and returns null when the fetch or parse
     * fails.
     */
    public ShowModel getShow(int titleId) {

        final Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("www.broadcaster.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("shows")
                .appendPath(String.valueOf(titleId));

        final String showURL = builder.build().toString();

        final Pair<String, Exception> result = readJsonFromNetworkAsync2(showURL);

        String jsonString = "";
        if (result.second == null) {
            jsonString = result.first;
        }

        ShowModel showModel = null;
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            showModel = new ShowModel(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return showModel;
    }

    /**
     * This method parsing final response of the Config API
     *
     * @return always true
     */
    public Boolean parseConfigAPI() {
        // Needs configJson from initConfigAPICall first; every step below reads from that object.
        videocmsCall(configJson);
        adobeCall(configJson);
        deviceCall(configJson);
        settingsCall(configJson);
        return true;
    }

    /**
     * This method parsing  Response of the Video API
     *
     * @return always true
     */

    public Boolean parseVideoAPI() {
        // For every element, its title becomes a key whose list holds models of the first 26
        // elements of the whole array, or fewer if the array is shorter. listofclip is cleared and
        // refilled with the clips among those entries on each pass. With an empty array the map
        // ends empty and listofclip keeps its earlier entries. A repeated title keeps the last
        // list put.
        videoplayList = new HashMap<>();
        final int videoSize = (videoJson != null) ? videoJson.length() : 0;

        for (int i = 0; i < videoSize; i++) {

            JSONObject videoObj = videoJson.optJSONObject(i);

            String title = videoObj.optString("title");

            List<VideoModelJava> videoModelList = new ArrayList<>();

            if (videoSize > 0) {
                listofclip.clear();
                for (int j = 0; j < 26; j++) {
                    if (j < videoSize) {
                        JSONObject entryJson = videoJson.optJSONObject(j);
                        VideoModelJava vObj = new VideoModelJava(entryJson);

                        videoModelList.add(vObj);

                        if (vObj.media_type.equals("clip")) {
                            listofclip.add(vObj);
                        }
                    } else {
                        break;
                    }
                }
            }
            videoplayList.put(title, videoModelList);
        }
        return true;
    }

    /**
     * This method parsing  Response of the Shows API
     *
     * @return always true
     */

    public Boolean parseShowAPI() {

        // Keyed by show_id, so a repeated id keeps the show that comes last in the array.
        showModelMap = new HashMap<>(showJson.length());

        final int showSize = (showJson != null) ? showJson.length() : 0;

        for (int i = 0; i < showSize; i++) {
            JSONObject jsonObject = showJson.optJSONObject(i);
            ShowModel showModel = new ShowModel(jsonObject);

            showModelMap.put(showModel.show_id, showModel);
        }
        return true;
    }

    /**
     * This method parsing  Response of the Spotlights API
     *
     * @return always true
     */
    public Boolean parseSpotlightAPI() {

        // Models are appended to the static list on Spotlightjava; nothing here clears it, so
        // calling this again adds the array's entries a second time.
        final int spotlightSize = (spotlightJson != null) ? spotlightJson.length() : 0;

        for (int i = 0; i < spotlightSize; i++) {

            JSONObject jsonObject = spotlightJson.optJSONObject(i);

            Spotlightjava spotlightModelObj = new Spotlightjava(jsonObject);

            Spotlightjava.spotlightModelList.add(spotlightModelObj);

        }

        return true;
    }

    public Map<String, List<VideoModelJava>> getVodPlaylists() {
        return videoplayList;
    }

    public void videocmsCall(JSONObject mainObj) {

        System.out.println("Value of Config Response===========>>>" + "$videocms");

        // Reads the array from the configJson field; when the key is missing, brightcoveAccounts
        // keeps its earlier value.
        JSONArray videoCmsObj = configJson.optJSONArray("videocms");

        if (videoCmsObj != null) {
            // The accounts' ids, which route videos and their expiry text, are known from here on.
            VideoCmsJava.getVideoCmsAcId(videoCmsObj);
            brightcoveAccounts = new ArrayList<>();
            if (videoCmsObj.length() > 0) {

                for (int i = 0; i < videoCmsObj.length(); i++) {
                    JSONObject jsonObject = videoCmsObj.optJSONObject(i);
                    VideoCmsJava videoCmsModel = null;

                    try {
                        videoCmsModel = new VideoCmsJava(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A model that failed to build is added as null, so list positions still match
                    // the array.
                    brightcoveAccounts.add(videoCmsModel);

                }
            }
        }
    }

    /**
     * Builds adb from the "adobe" object, then walks its nested "bdus" array.
     */
    public void adobeCall(JSONObject mainObj) {
        JSONObject adbObj = mainObj.optJSONObject("adobe");

        adb = new AdbModelJava(adbObj);

        //Nested JSON array inside "bdus" key
        JSONArray imagesArr = adbObj.optJSONArray("bdus");
        final int imageSize = (imagesArr != null) ? imagesArr.length() : 0;
        for (int i = 0; i < imageSize; i++) {
            JSONObject imageObj = imagesArr.optJSONObject(i);

            new BduModelJava(imageObj);

            System.out.println("Value for Config Adobe--->>" + "$imageModelObj");

        }
    }

    /**
     * Replaces the static currentDeviceModel on DeviceModelJava, so every reader of it sees the
     * latest config.
     */
    public void deviceCall(JSONObject mainObj) {
        JSONObject deviceObj = mainObj.optJSONObject("device");

        DeviceModelJava.currentDeviceModel = new DeviceModelJava(deviceObj);

    }

    /**
     * Appends one SettingsJava per element to the static settingsModelList without clearing it
     * first, so each call adds a full set, including the call initConfigAPICall makes with enable
     * set. An element that fails to parse is added as null.
     */
    public void settingsCall(JSONObject mainObj) {
        JSONArray settingsObj = mainObj.optJSONArray("settings");

        final int settingsSize = (settingsObj != null) ? settingsObj.length() : 0;

        for (int i = 0; i < settingsSize; i++) {

            JSONObject jsonObject = settingsObj.optJSONObject(i);

            System.out.println("Value of Setttings Response===========>>>" + jsonObject);

            SettingsJava settingsModel = null;

            try {
                settingsModel = new SettingsJava(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SettingsJava.settingsModelList.add(settingsModel);
        }

    }


    /**
     * Runs one OkHttp call synchronously on the task's background thread and returns a pair:
     * (body, null) on success; (null, IOException) for a null request, cancellation or a non-2xx
     * code; (null, null) when there is no body; and (null, exception) for anything thrown.
     */
    public static class GetRequestTask extends AsyncTask<Request, Void, Pair<String, Exception>> {
        @Override
        protected Pair<String, Exception> doInBackground(Request... requests) {
            final Request request = (requests != null && requests.length != 0) ? requests[0] : null;

            if (request == null) {
                return new Pair<>(null, new IOException("Request is null"));
            }

            try {
                final Response response = OkHttp.getOkHttpClient().newCall(request).execute();

                // The response is closed on each early return so its connection is released.
                if (isCancelled()) {
                    response.close();
                    return new Pair<>(null, new IOException("AsyncTask is cancelled"));

                } else if (!response.isSuccessful()) {
                    // Unexpected code
                    response.close();
                    return new Pair<>(null, new IOException("Response code: " + response.code()));
                }

                final ResponseBody responseBody = response.body();

                if (responseBody == null) {
                    return new Pair<>(null, null);
                }

                final String body = responseBody.string();
                responseBody.close();

                return new Pair<>(body, null);

            } catch (Exception ex) {
                return new Pair<>(null, ex);
            }
        }

    }

    /**
     * Runs a GET through GetRequestTask and waits on get(), so the calling thread blocks until the
     * request finishes. Callers treat a null second as success and use first as the body.
     */
    public static Pair<String, Exception> readJsonFromNetworkAsync2(
            String url) {

        String result = null;
        Exception exception = null;

        try {
            // An empty url sets the exception but does not return; if building or running the
            // request then throws, the catch replaces it.
            if (TextUtils.isEmpty(url)) {
                exception = new IOException(ApplicationActivity.NAME + ".readJsonFileAsync()" + " || " + "invalid url=" + url);

            }

            final Request request = new Request.Builder().url(url).get().build();

            final Pair<String, Exception> response = new GetRequestTask().execute(request).get();

            if (response.second == null) {
                result = response.first;
            } else {
                exception = response.second;
            }

        } catch (Exception ex) {
            exception = ex;
            Logs.printStackTrace(exception);
        }

        return new Pair<>(result, exception);
    }

    /**
     * Fetches the user's {@link #location} and stores its region as the current city.
     *
     * @return false -> Error
     * true -> Got All Required Data
     */
    public Single<Boolean> initLocation() {

        final Pair<String, Exception> result = readJsonFromNetworkAsync(getApplication()
                .getString(R.string.application_location_service));

        String jsonString = "";

        if (result.second == null) {
            jsonString = result.first;

        }
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            location = new Location(jsonObject);

            // The region is stored before the zone is looked up, so even when the zone fails and
            // false is returned, location and CURRENT_CITY already hold the new values.
            final String region = location.region;

            // apply updates the in-memory preferences at once and writes them to disk later, so
            // getTimeZoneCity, just below, reads the new region.
            getApplication().getSharedPreferences("com.prilano.citytv.phone",
                    Context.MODE_PRIVATE)
                    .edit()
                    .putString("CURRENT_CITY", region)
                    .apply();

            // For a region that getTimeZoneCity does not list it returns "", and ZoneId.of then
            // throws DateTimeException, which fails the start like unreadable JSON.
            userPreferredCityClock = Clock.system(ZoneId.of(getTimeZoneCity()));

        } catch (JSONException | DateTimeException e) {
            return Single.fromCallable(() -> false);
        }


        return Single.fromCallable(() -> true);
    }

    /**
     * Loads watched shows and content from the app's private file, then refreshes each stored
     * video from the network while keeping its progress and last-watched time. A missing file
     * gives true with both maps empty. Unreadable JSON, or a missing "watched_shows" or
     * "watched_content" key, gives false, with the maps holding whatever was read before the
     * error.
     */
    public Single<Boolean> initWatchedContent() {

        watchedShowMap = new HashMap<>();
        watchedContentMap = new HashMap<>();

        String FILENAME = getApplication().getString(R.string.application_saved_name);

        try (FileInputStream fis = getApplication().openFileInput(FILENAME)) {

            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;


            // Lines are joined without separators, which JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }


            final String json = stringBuilder.toString();

            final JSONObject jsonObject = new JSONObject(json);

            final JSONArray watchedShowsArray = jsonObject.getJSONArray("watched_shows");
            for (int i = 0; i < watchedShowsArray.length(); i++) {
                final WatchedShow watchedShow = new WatchedShow(watchedShowsArray.getJSONObject(i));
                watchedShowMap.put(watchedShow.showId, watchedShow);
            }

            final JSONArray watchedContentArray = jsonObject.getJSONArray("watched_content");
            if (watchedContentArray.length() > 0) {
                for (int i = 0; i < watchedContentArray.length(); i++) {
                    final WatchedContent watchedContent = new WatchedContent(watchedContentArray.getJSONObject(i));
                    // A repeated referenceid keeps the last entry.
                    watchedContentMap.put(watchedContent.getVideo().referenceid, watchedContent);
                }

            }

        } catch (final IOException | JSONException ex) {
            // A missing file only means nothing has been watched yet
            if (ex instanceof FileNotFoundException)
                return Single.fromCallable(() -> true);

            return Single.fromCallable(() -> false);
        }

        if (!watchedContentMap.isEmpty()) {
            final JSONArray referenceIdArray = new JSONArray();
            for (String key : watchedContentMap.keySet()) {
                referenceIdArray.put(key);
            }

            // All ids go into one query parameter as JSON array text, for example ["a","b"]; the
            // map is not empty at this point, so the URL is never empty.
            final String watchedVideosURL = (referenceIdArray.length() > 0) ? new Uri.Builder()
                    .scheme("https")
                    .authority("www.broadcaster.example")
                    .appendPath("wp-json")
                    .appendPath("rdm-content")
                    .appendPath("v1")
                    .appendPath("videos")
                    .appendQueryParameter("referenceIds", referenceIdArray.toString())
                    .build()
                    .toString() : "";

            if (TextUtils.isEmpty(watchedVideosURL)) {
                return Single.fromCallable(() -> true);
            }

            // Uses the RequestTask path; a failed fetch yields "", so the catch below returns
            // false while the maps keep the data from the file.
            final Pair<String, Exception> watchedVideoResponse = readJsonFromNetworkAsync(watchedVideosURL);

            String jsonString = "";
            if (watchedVideoResponse.second == null) {
                jsonString = watchedVideoResponse.first;

            }


            try {
                final JSONArray videoArray = new JSONArray(jsonString);
                for (int i = 0; i < videoArray.length(); i++) {
                    final VideoModelJava video = new VideoModelJava(videoArray.getJSONObject(i));

                    // Progress and time start at -1 and -1L and are then set from the stored entry
                    // with the same id; a returned video whose id is not in the map is dropped.
                    // With stored ids A and B and a reply that holds only A, A gets the fresh
                    // video and B keeps the one from the file.
                    final WatchedContent updatedContent = new WatchedContent(video, -1, -1L);
                    final WatchedContent existingContent = watchedContentMap.get(updatedContent.getVideo().referenceid);
                    if (existingContent != null) {
                        updatedContent.setProgress(existingContent.getProgress());
                        updatedContent.setLastWatchedMillis(existingContent.getLastWatchedMillis());
                        watchedContentMap.put(updatedContent.getVideo().referenceid, updatedContent);
                    }
                }
            } catch (JSONException e) {
                return Single.fromCallable(() -> false);
            }

        }
        return Single.fromCallable(() -> true);
    }

    /**
     * Same contract as readJsonFromNetworkAsync2, but runs through RequestTask and leaves the
     * method at OkHttp's default, GET.
     */
    private Pair<String, Exception> readJsonFromNetworkAsync(
            String url) {
        String result = null;
        Exception exception = null;

        try {
            if (TextUtils.isEmpty(url)) {
                exception = new IOException(ApplicationActivity.NAME
                        + ".readJsonFileAsync()" + " || invalid url=" + url);
            }

            final Request request = new Request.Builder().url(url).build();

            final Pair<String, Exception> response = new RequestTask().execute(request)
                    .get();

            if (response.second == null) {
                result = response.first;
            } else {
                exception = response.second;
            }

        } catch (Exception ex) {
            exception = ex;
            Logs.printStackTrace(exception);
        }

        return new Pair<>(result, exception);
    }

    public Clock getUserPreferredCityClock() {
        return userPreferredCityClock;
    }


    /**
     * Maps the stored city, compared without case, to a zone ID. Calgary and edmonton share
     * America/Edmonton, saskatchewan is America/Regina, and toronto and montreal share
     * America/Toronto. Any other value, including an unset preference, gives "".
     */
    private String getTimeZoneCity() {

        SharedPreferences sharedPreferences = getApplication().getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);

        String cityLocation = sharedPreferences.getString("CURRENT_CITY", "");

        // An empty result behaves differently for each caller: ZoneId.of in initLocation throws,
        // while TimeZone.getTimeZone in the schedule comparator falls back to GMT.
        String timezone = "";


        if (cityLocation != null) {
            // vancouver and winnipeg each map to a zone of their own.
            if (cityLocation.equalsIgnoreCase("vancouver")) {
                timezone = "America/Vancouver";

            } else if (cityLocation.equalsIgnoreCase("calgary") || cityLocation.equalsIgnoreCase("edmonton")) {

                timezone = "America/Edmonton";

            } else if (cityLocation.equalsIgnoreCase("saskatchewan")) {
                timezone = "America/Regina";

            } else if (cityLocation.equalsIgnoreCase("winnipeg")) {
                timezone = "America/Winnipeg";

            } else if (cityLocation.equalsIgnoreCase("toronto") || cityLocation.equalsIgnoreCase("montreal")) {
                timezone = "America/Toronto";

            }
        }

        return timezone;
    }

    /**
     * Same pair contract as GetRequestTask; private, and used by readJsonFromNetworkAsync.
     */
    private static class RequestTask extends AsyncTask<Request, Void, Pair<String, Exception>> {
        @Override
        protected Pair<String, Exception> doInBackground(Request... requests) {
            final Request request = (requests != null && requests.length != 0) ? requests[0] : null;

            if (request == null) {
                return new Pair<>(null, new IOException("Request is null"));
            }

            try {
                final Response response = OkHttp.getOkHttpClient().newCall(request).execute();

                if (isCancelled()) {
                    response.close();
                    return new Pair<>(null, new IOException("AsyncTask is cancelled"));

                } else if (!response.isSuccessful()) {
                    // Unexpected code
                    response.close();
                    return new Pair<>(null, new IOException("Response code: " + response.code()));
                }

                final ResponseBody responseBody = response.body();

                if (responseBody == null) {
                    return new Pair<>(null, null);
                }

                final String body = responseBody.string();
                responseBody.close();

                return new Pair<>(body, null);
            } catch (Exception ex) {
                return new Pair<>(null, ex);
            }
        }
    }
}
