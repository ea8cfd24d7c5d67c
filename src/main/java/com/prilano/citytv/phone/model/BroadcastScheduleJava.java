/*
 * Models one broadcast listing: title, date, start time, duration, numeric episode and season,
 * description, and nested Flags and ShowModel objects. Absent nested objects fall back to each
 * class's shared EMPTY instance, so flags and show are never null. Unlike Schedule, most top-level
 * strings here are read with plain optString.
 */
package com.prilano.citytv.phone.model;

import com.prilano.citytv.phone.library.Model;

import java.io.Serializable;

import org.json.JSONObject;

public class BroadcastScheduleJava extends Model implements Serializable {

    public final static BroadcastScheduleJava EMPTY = new BroadcastScheduleJava(null);

    public final String title;
    public final String date;
    public final String start_time;
    public final String duration;
    public final int episode;
    public final int season;
    public final String description;

    public final Flags flags;
    public final ShowModel show;

    public String getDate() {
        return date;
    }

    public BroadcastScheduleJava(JSONObject obj) {
        super(obj);

        // optString without a default gives "" for missing keys. Only description goes through
        // optStringFromJson.
        this.title = this.json.optString("title");
        this.date = this.json.optString("date");
        this.start_time = this.json.optString("start_time");
        this.duration = this.json.optString("duration");
        // optInt gives 0 when the key is missing or not numeric, so a missing episode or season
        // looks the same as 0.
        this.episode = this.json.optInt("episode");
        this.season = this.json.optInt("season");
        this.description = optStringFromJson("description");
        JSONObject flagsJson = this.json.optJSONObject("flags");
        this.flags = flagsJson != null ? new Flags(flagsJson) : Flags.EMPTY;

        JSONObject showJson = this.json.optJSONObject("show");
        this.show = showJson != null ? new ShowModel(showJson) : ShowModel.EMPTY;

    }

    /**
     * Carries only the "new" marker, which is false when missing.
     */
    public static class Flags extends Model implements Serializable {
        public final static Flags EMPTY = new Flags(null);


        public final boolean isNew;

        public Flags(JSONObject obj) {
            super(obj);

            this.isNew = this.json.optBoolean("new");
        }
    }

    /**
     * Show reference for a broadcast.
     */
    public static class ShowModel extends Model implements Serializable {
        public final static ShowModel EMPTY = new ShowModel(null);
        public final String title;
        public final int showId;
        public final String description;
        public final boolean isStreamable;
        public final String permalink;
        public final String thumbnailSrc;

        public ShowModel(JSONObject object) {
            super(object);

            this.title = optStringFromJson("title");
            // The id comes from "id", not "show_id" as in Schedule.Show, and is -1 when missing.
            this.showId = this.json.optInt("id", -1);
            this.description = optStringFromJson("description");
            this.isStreamable = this.json.optBoolean("streamable");
            this.permalink = optStringFromJson("permalink");
            this.thumbnailSrc = optStringFromJson("thumbnail_src");
        }
    }
}
