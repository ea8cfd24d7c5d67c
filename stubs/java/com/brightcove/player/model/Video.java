/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.model;

public class Video {
    public enum ProjectionFormat {
        NORMAL, EQUIRECTANGULAR
    }

    private final String id;
    private final int duration;

    public Video(String id, int durationMs) {
        this.id = id;
        this.duration = durationMs;
    }

    public String getId() {
        return id;
    }

    /** In ms; 0 for a live stream, which has no end. */
    public int getDuration() {
        return duration;
    }
}
