/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.event;

public final class EventType {
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String DID_PLAY = "didPlay";
    public static final String PROGRESS = "progress";
    public static final String DID_PAUSE = "didPause";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String COMPLETED = "completed";
    public static final String DID_STOP = "didStop";
    public static final String ERROR = "error";
    public static final String AD_BREAK_STARTED = "adBreakStarted";
    public static final String AD_BREAK_COMPLETED = "adBreakCompleted";
    public static final String ADS_MANAGER_LOADED = "adsManagerLoaded";

    private EventType() {
    }
}
