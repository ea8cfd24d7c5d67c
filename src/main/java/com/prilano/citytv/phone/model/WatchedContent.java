/*
 * Pairs a video record with a playback position and a last-watched time. It converts them to and
 * from a JSON object keyed "video_model", "progress" and "last_watched_millis". getJSON writes
 * back the video's own source JSON, so passing that output to the JSON constructor rebuilds the
 * same record.
 */
package com.prilano.citytv.phone.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchedContent {

    /**
     * Built from an empty object, so its progress and last-watched time hold their -1 defaults.
     */
    public static final WatchedContent EMPTY = new WatchedContent(new JSONObject());
    /**
     * 0x80000000 is Integer.MIN_VALUE, a value with only the sign bit set.
     */
    public static final int FLAG_PROGRESS_PAST_NEXTUP = 0x80000000;


    private VideoModelJava video;
    private int progress;
    private long lastWatchedMillis;

    public WatchedContent(JSONObject video) {
        this.video = new VideoModelJava(video.optJSONObject("video_model" ));
        progress = video.optInt("progress", -1);
        lastWatchedMillis = video.optLong("last_watched_millis", -1);
    }

    public WatchedContent(VideoModelJava video, int progress,  long lastWatchedMillis) {
        this.video = video;
        this.progress = progress;
        this.lastWatchedMillis = lastWatchedMillis;
    }

    public JSONObject getJSON() {
        JSONObject res = new JSONObject();
        try {
            res.put("video_model", video.json);
            res.put("progress", progress);
            res.put("last_watched_millis", lastWatchedMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public VideoModelJava getVideo() {
        return video;
    }

    public JSONObject getVideoFormatJson() {
        return video.json;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Progress and duration must be in the same unit. For example, progress 45 with duration 180
     * gives round(0.25 × 100) = 25. A zero duration returns 0 instead of dividing by zero.
     */
    public int getProgressPercentage() {
        if (video.duration != 0) {
            return Math.round(((float) getProgress() / (float) video.duration) * 100);
        }
        return 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getLastWatchedMillis() {
        return lastWatchedMillis;
    }

    public void setLastWatchedMillis(long lastWatchedMillis) {
        this.lastWatchedMillis = lastWatchedMillis;
    }

    /**
     * True only when a poster image was found and that poster has a non-null URL.
     */
    public boolean checkImageUrl() {
        if ( getVideo() != null && video.postermodel != null) {
            if ( video.postermodel.getUrl() != null) {
                return true;

            }
        }
        return false;
    }
}
