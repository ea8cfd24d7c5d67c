package com.prilano.library.video.brightcove;

/**
 * What the player reports with its events: the video id, and its position and duration in ms (a
 * live stream has a duration of 0).
 */
public class VideoInfo {

    public final String id;
    public final int positionMs;
    public final int durationMs;

    public VideoInfo(final String id, final int positionMs, final int durationMs) {
        this.id = id;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }
}
