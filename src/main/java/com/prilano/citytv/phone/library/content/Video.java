/*
 * Extends Clip with episode metadata (show id and title, season and episode strings, air and
 * expiry strings, account id, a sponsored flag, a resource id) and an isEmpty flag. EMPTY is a
 * shared instance built from a null object for callers that need a non-null video.
 */
package com.prilano.citytv.phone.library.content;

import android.text.TextUtils;

import com.prilano.library.util.Numbers;

import org.json.JSONObject;

public class Video extends Clip {

    public static final Video EMPTY = new Video((JSONObject) null);

    public final int showId;
    public final String showTitle;
    public final String episodeTitle;
    public final String season;
    public final String episode;
    public final String aired;
    public final String until;
    public final String account;
    public final boolean sponsored;
    public final boolean isEmpty;
    public final String bcAdobePassResourceId;

    public Video(JSONObject object) {
        super(object);

        this.showId = this.json.optInt("show_id");
        this.showTitle = optStringFromJson("show_title");
        // Reads the same "title" key that Clip already stores in title, but through
        // optStringFromJson.
        this.episodeTitle = optStringFromJson("title");
        this.season = optStringFromJson("season");
        this.episode = optStringFromJson("episode");
        this.aired = optStringFromJson("aired");
        this.until = optStringFromJson("until");
        // Reads "account_id", a different key from the "account" that Clip uses for isDrmAccount.
        this.account = optStringFromJson("account_id");
        this.sponsored = this.json.optBoolean("sponsored", false);
        this.bcAdobePassResourceId = optStringFromJson("bcAdobePassResourceId");

        // && binds tighter than ||, so isEmpty is true when the object has no keys, or when both
        // brightcoveId and referenceId are empty. For example {"title":"x"} has one key and no
        // ids, so it gives true.
        this.isEmpty = this.json.length() == 0
                || TextUtils.isEmpty(this.brightcoveId) && TextUtils.isEmpty(this.referenceId);
    }

    private String optSeasonEpisodeFromJson(String name) {
        String value = optStringFromJson(name);
        if (!TextUtils.isEmpty(value)) {
            int i = Numbers.parseInteger(value).orElse(0);
            if (i > 0 && i < 10 && !value.contains("0")) {
                value = "0" + value;
            }
        }

        return value;
    }

}
