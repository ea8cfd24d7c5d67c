/*
 * Drives one Brightcove video view. play() records the id, wires the view's player and ad events
 * to the parameters' callbacks, and attaches an IMA component when ad parameters are given. It
 * then loads the video, by catalog lookup or straight from its URL, and starts it. Each callback
 * gets a VideoInfo read from the view at the moment its event fires.
 */
package com.prilano.library.video.brightcove;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsManager;

/**
 * Plays the video that Parameters name in a Brightcove video view, found by id in the account's
 * catalog or given by URL, with its pre-roll ads, and reports the player's events to the
 * parameters' OnEventCallbacks.
 */
public class BrightcovePlayer {

    private final BaseVideoView videoView;
    /**
     * Empty until play runs, so getVideoInfo can be called before any video is set.
     */
    private String videoId = "";

    public BrightcovePlayer(final BaseVideoView videoView) {
        this.videoView = videoView;
    }

    public static Parameters byId(final String account, final String policy, final String id) {
        return new Parameters(account, policy, id, "");
    }

    /**
     * Account, policy and id stay empty, so play skips the catalog and reports an empty id.
     */
    public static Parameters byUrl(final String url) {
        return new Parameters("", "", "", url);
    }

    public VideoInfo getVideoInfo() {
        return new VideoInfo(videoId, videoView.getCurrentPosition(), videoView.getDuration());
    }

    /**
     * Starts the video at the position (ms); an empty or unknown video reports an error.
     */
    public void play(final Parameters parameters, final int startPositionMs) {
        // Without callbacks, an anonymous OnEventCallbacks with no overrides is used, so none of
        // the listeners below needs a null check.
        final OnEventCallbacks callbacks = parameters.getOnEventCallbacks() != null ? parameters.getOnEventCallbacks() : new OnEventCallbacks() {
        };
        // Set before the empty check, so even the error report carries the requested id.
        videoId = parameters.getId();
        if (parameters.isEmpty()) {
            callbacks.onError(getVideoInfo(), "No video to play");
            return;
        }
        final EventEmitter emitter = videoView.getEventEmitter();
        // Each call adds another full set of listeners to the view's emitter. They are registered
        // before the video is added, so the events that adding it fires reach them.
        emitter.on(EventType.DID_SET_VIDEO, event -> callbacks.onReady(getVideoInfo()));
        emitter.on(EventType.DID_PLAY, event -> callbacks.onResume(getVideoInfo()));
        emitter.on(EventType.PROGRESS, event -> callbacks.onProgress(getVideoInfo()));
        emitter.on(EventType.DID_SEEK_TO, event -> callbacks.onSeekStarted());
        emitter.on(EventType.DID_PAUSE, event -> callbacks.onPause(getVideoInfo()));
        emitter.on(EventType.COMPLETED, event -> callbacks.onComplete(getVideoInfo()));
        emitter.on(EventType.DID_STOP, event -> callbacks.onStop(getVideoInfo()));
        // A missing errorMessage property becomes the text "null" through String.valueOf.
        emitter.on(EventType.ERROR, event -> callbacks.onError(getVideoInfo(), String.valueOf(event.properties.get("errorMessage"))));
        emitter.on(EventType.AD_BREAK_STARTED, callbacks::onAdBreakStarted);
        emitter.on(EventType.AD_BREAK_COMPLETED, callbacks::onAdBreakCompleted);
        emitter.on(EventType.ADS_MANAGER_LOADED, (Event event) -> callbacks.onAdsManagerLoaded((AdsManager) event.properties.get("adsManager"), event));
        if (parameters.getAdParameters() != null) {
            new GoogleIMAComponent(videoView, parameters.getAdParameters().getAdTagUrl());
        }

        final Catalog.VideoListener listener = new Catalog.VideoListener() {
            @Override
            public void onVideo(final Video video) {
                videoView.add(video);
                // Only a positive position seeks; 0 or less plays from the start.
                if (startPositionMs > 0) {
                    videoView.seekTo(startPositionMs);
                }
                videoView.start();
            }

            @Override
            public void onError(final String error) {
                callbacks.onError(getVideoInfo(), error);
            }
        };
        // An empty URL means a catalog lookup by id with the account and policy, answered later
        // through the listener. A URL is wrapped as a Video and handed to onVideo at once, on this
        // thread.
        if (parameters.getUrl().isEmpty()) {
            new Catalog(emitter, parameters.getAccount(), parameters.getPolicy()).findVideoByID(parameters.getId(), parameters.getQueryParameters(), listener);
        } else {
            listener.onVideo(new Video(parameters.getUrl(), 0));
        }
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
    }
}
