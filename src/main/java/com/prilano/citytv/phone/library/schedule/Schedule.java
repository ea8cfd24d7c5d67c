/*
 * Represents one schedule entry: program strings read from top-level keys, plus nested Flags and
 * Show models built from the "flags" and "show" objects. When either nested object is absent, that
 * type's shared EMPTY instance is used, so flags and show are never null after construction. All
 * three classes are Serializable and keep only final fields. Show here means the nested
 * Schedule.Show.
 */
package com.prilano.citytv.phone.library.schedule;

import com.prilano.citytv.phone.library.Model;

import java.io.Serializable;

import org.json.JSONObject;

public class Schedule extends Model implements Serializable {

    /**
     * Shared placeholder built once, when the class loads, from a null object.
     */
    public final static Schedule EMPTY = new Schedule(null);

    public final String title;
    public final String description;
    public final String genres;
    public final String eventDate;
    public final String eventTime;
    public final String eventStartTime;
    public final String rating;
    public final String duration;
    public final String playlistId;
    public final String videoId;
    public final String episodeTitle;
    public final String episodeSeason;
    public final String episodeNumber;

    public final Flags flags;
    public final Show show;

    public Schedule(JSONObject object) {
        super(object);

        this.title = optStringFromJson("title");
        this.description = optStringFromJson("description");
        this.genres = optStringFromJson("genres");
        // Date and time values stay as raw strings; nothing here parses or checks their format.
        this.eventDate = optStringFromJson("event_date");
        this.eventTime = optStringFromJson("event_time");
        this.eventStartTime = optStringFromJson("event_start_time");
        this.rating = optStringFromJson("rating");
        this.duration = optStringFromJson("duration");
        this.playlistId = optStringFromJson("playlist_id");
        // Ids are kept as strings, not numbers.
        this.videoId = optStringFromJson("video_id");
        this.episodeTitle = optStringFromJson("episode_title");
        this.episodeSeason = optStringFromJson("episode_season");
        this.episodeNumber = optStringFromJson("episode_number");

        JSONObject obj = this.json.optJSONObject("flags");
        JSONObject showObj = this.json.optJSONObject("show");
        this.flags = obj != null ? new Flags(obj) : Flags.EMPTY;
        // Show.EMPTY resolves to the nested Schedule.Show.
        this.show = showObj != null ? new Show(showObj) : Show.EMPTY;
    }

    /**
     * Boolean broadcast markers. optBoolean without a default gives false for a missing key or a
     * value that is neither a boolean nor the text "true" or "false".
     */
    public static class Flags extends Model implements Serializable {
        public final static Flags EMPTY = new Flags(null);

        public final String ratingRaw;
        public final String rating;

        public final boolean cc;
        public final boolean hdtv;
        public final boolean dv;
        public final boolean isLive;
        public final boolean isNew;
        public final boolean isRepeat;

        public Flags(JSONObject object) {
            super(object);

            this.ratingRaw = optStringFromJson("rating_raw");
            this.rating = optStringFromJson("rating");

            // Key case matters: "CC", "HDTV" and "DV" are upper case, while "live", "new" and
            // "repeat" are lower case.
            this.cc = this.json.optBoolean("CC");
            this.hdtv = this.json.optBoolean("HDTV");
            this.dv = this.json.optBoolean("DV");
            this.isLive = this.json.optBoolean("live");
            this.isNew = this.json.optBoolean("new");
            this.isRepeat = this.json.optBoolean("repeat");
        }
    }

    /**
     * Minimal show reference inside a schedule entry.
     */
    public static class Show extends Model implements Serializable {
        public final static Show EMPTY = new Show(null);
        public final String title;
        public final int showId;
        public final boolean isStreamable;
        public final String permalink;
        public final String thumbnailSrc;

        public Show(JSONObject object) {
            super(object);

            this.title = optStringFromJson("title");
            // Reads "show_id" and falls back to -1. BroadcastScheduleJava.ShowModel reads "id"
            // instead.
            this.showId = this.json.optInt("show_id", -1);
            this.isStreamable = this.json.optBoolean("streamable");
            this.permalink = optStringFromJson("permalink");
            this.thumbnailSrc = optStringFromJson("thumbnail_src");
        }
    }
}
