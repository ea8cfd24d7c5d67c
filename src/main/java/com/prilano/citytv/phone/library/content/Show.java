/*
 * Parses a show's JSON into season numbers, air times, image and logo URLs, sponsor details and
 * clips, and loads each season's episodes on demand. getEpisodesForSeason first looks in
 * seasonsMap. On a miss it runs a SeasonDownloadTask and blocks on its result. It then parses the
 * response into Video objects and caches the list under the season number. Because an empty cached
 * list counts as a miss, a season that returned no episodes is downloaded again on the next call.
 */
package com.prilano.citytv.phone.library.content;

import android.util.Pair;

import com.prilano.citytv.phone.library.HttpTask;
import com.prilano.citytv.phone.library.Model;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show extends Model {
    public static final String NAME = Show.class.getSimpleName();

    /**
     * -1 when "show_id" is missing or not numeric.
     */
    public final int showId;
    public final List<Integer> seasons;
    public final HashMap<Integer, List<Video>> seasonsMap;
    public final String permalink;
    public final String title;
    public final String description;
    public final String showArtImgUrl;
    public final HashMap<String, String> airtimes;
    public final String androidImgUrl; //android_portrait_image_url
    public final String phoneImgUrl;
    public final String tabletPortraitImgUrl;
    public final String tabletLandscapeImgUrl;
    public final String phoneLogoUrl;
    public final String phoneLogoXOffset;
    public final String phoneLogoYOffset;
    public final String tabletLogoUrl;
    public final String tabletLogoXOffset;
    public final String tabletLogoYOffset;
    public final String adZone;
    public final String sponsor;
    public final String sponsorUrl;
    public final String sponsorImgUrl;
    public final List<Clip> clips;
    /**
     * Highest value found in "seasons". It stays 0 when the array is empty or every value is 0 or
     * below. It is not final, so other code can overwrite it.
     */
    public int latestSeason = 0;

    public Show(JSONObject object) {
        super(object);

        this.showId = this.json.optInt("show_id", -1);

        // The constructor needs "seasons" to be a JSON array. optJSONArray returns null otherwise,
        // and the length call then throws.
        JSONArray seasons = this.json.optJSONArray("seasons");
        this.seasons = new ArrayList<>(seasons.length());
        for (int i = 0; i < seasons.length(); i++) {
            // Entries that are not numeric become 0 through optInt.
            this.seasons.add(seasons.optInt(i));
        }

        seasonsMap = new HashMap<>();
        for (int i = 0; i < this.seasons.size(); i++) {
            // Running maximum, for example seasons [1, 3, 2] give latestSeason 3.
            latestSeason = this.seasons.get(i) > latestSeason ? this.seasons.get(i) : latestSeason;
        }

        this.permalink = optStringFromJson("permalink");
        this.title = optStringFromJson("title");
        this.description = optStringFromJson("description");

        // As with seasons, "air_time" must be a JSON object, or the length call throws.
        JSONObject airtime = this.json.optJSONObject("air_time");
        this.airtimes = new HashMap<>(airtime.length());
        for (Iterator<String> it = airtime.keys(); it.hasNext(); ) {
            String key = it.next();
            // Keys are copied as they are. optString turns non-string values into their text form.
            this.airtimes.put(key, airtime.optString(key, ""));
        }

        this.androidImgUrl = optStringFromJson("android_portrait_image_url");
        this.showArtImgUrl = optStringFromJson("show_art_image_url");
        this.phoneImgUrl = optStringFromJson("phone_portrait_image_url");
        this.tabletPortraitImgUrl = optStringFromJson("tablet_portrait_image_url");
        this.tabletLandscapeImgUrl = optStringFromJson("tablet_landscape_image_url");
        this.phoneLogoUrl = optStringFromJson("phone_logo_url");
        this.phoneLogoXOffset = optStringFromJson("phone_logo_x_offset");
        this.phoneLogoYOffset = optStringFromJson("phone_logo_y_offset");
        this.tabletLogoUrl = optStringFromJson("tablet_logo_url");
        this.tabletLogoXOffset = optStringFromJson("tablet_logo_x_offset");
        this.tabletLogoYOffset = optStringFromJson("tablet_logo_y_offset");
        this.adZone = optStringFromJson("ad_zone");
        this.sponsor = optStringFromJson("sponsor");
        this.sponsorUrl = optStringFromJson("sponsor_url");
        this.sponsorImgUrl = optStringFromJson("sponsor_image_url");

        JSONArray clips = this.json.optJSONArray("clips");
        // A missing or empty array gives Collections.emptyList(), which is immutable, so adding to
        // clips then throws.
        if (clips == null || clips.length() == 0) {
            this.clips = Collections.emptyList();
        } else {
            this.clips = new ArrayList<>(clips.length());
            // The try surrounds the whole loop. The first entry that is not an object ends
            // parsing, clips parsed before it stay in the list, and later ones are dropped.
            try {
                for (int i = 0; i < clips.length(); i++) {
                    this.clips.add(new Clip(clips.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * task.get() makes this synchronous: the calling thread waits until the HTTP result arrives.
     */
    public List<Video> getEpisodesForSeason(int season) {
        List<Video> episodes = seasonsMap.get(season);
        if (episodes == null || episodes.isEmpty()) {
            episodes = new ArrayList<>();
            // The request asks for this show's videos in the given season, sorted in descending
            // order.
            String url = "https://www.citytv.com/wp-json/rdm-broadcast-mobile-app/show/" + String.valueOf(showId) + "/videos?season=" + String.valueOf(season) + "&sort=des";
            Logs.i(NAME, url);

            SeasonDownloadTask task = new SeasonDownloadTask(url);
            task.execute();
            try {
                Pair<String, Exception> data = task.get();
                // A failure carried in the pair is rethrown as an ExecutionException wrapping its
                // cause, so the single catch below handles it.
                if (data.second != null) {
                    throw new ExecutionException(data.second.getCause());
                }

                // The body must be a top-level JSON array of video objects.
                JSONArray array = new JSONArray(data.first);
                for (int i = 0; i < array.length(); i++) {
                    episodes.add(new Video(array.getJSONObject(i)));
                }

                // Reached only when every entry parsed, so partial results are never cached.
                seasonsMap.put(season, episodes);

            } catch (JSONException | InterruptedException | ExecutionException e) {
                e.printStackTrace();
                // On any failure the caller gets a fresh empty list and nothing is cached, so the
                // next call retries the download.
                episodes = new ArrayList<>();
            }
        }
        return episodes;
    }

    /**
     * Task whose onJsonReady hands back the received text unchanged. Parsing happens in
     * getEpisodesForSeason.
     */
    final static class SeasonDownloadTask extends HttpTask<String> {
        SeasonDownloadTask(String url) {
            super(url);
        }

        @Override
        protected String onJsonReady(String data) {
            return data;
        }
    }

}
