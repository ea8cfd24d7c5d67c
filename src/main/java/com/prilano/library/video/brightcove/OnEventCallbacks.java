/*
 * Defines player and ad event callbacks as methods with empty bodies, so a subclass overrides only
 * the events it needs and ignores the rest. Playback callbacks receive a `VideoInfo` where one is
 * given. Ad callbacks carry both the IMA `Ad`/`AdEvent` and the originating Brightcove `Event`.
 */
package com.prilano.library.video.brightcove;

import com.brightcove.player.event.Event;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

public abstract class OnEventCallbacks {
    public void onReady(final VideoInfo videoInfo) {
    }

    public void onSeekStarted() {
    }

    public void onProgress(final VideoInfo videoInfo) {
    }

    public void onResume(final VideoInfo videoInfo) {
    }

    /**
     * The `errorDetails` text is passed alongside `VideoInfo`, so a handler can report the failure
     * without digging through the event.
     */
    public void onError(final VideoInfo videoInfo, String errorDetails) {
    }

    public void onPause(final VideoInfo videoInfo) {
    }

    public void onFullScreen() {
    }

    public void onFullScreenComplete() {
    }

    public void onComplete(final VideoInfo videoInfo) {
    }

    public void onAdBreakStarted(final Event event) {
    }

    public void onAdBreakCompleted(final Event event) {
    }

    public void onStop(final VideoInfo videoInfo) {
    }

    public void onBufferingStarted() {
    }

    public void onBufferingEnded() {
    }

    /**
     * Receives the `AdsManager` together with the Brightcove event it arrived in.
     */
    public void onAdsManagerLoaded(final AdsManager adsManager, final Event event) {
    }

    /**
     * The ad callbacks below share one signature, so handlers can read the same `Ad`, `AdEvent`
     * and `Event` fields in each.
     */
    public void onAd(final Ad ad, AdEvent adEvent, final Event event) {
    }

    public void onAdError(final Ad ad, AdEvent adEvent, final Event event) {
    }

    public void onAdComplete(final Ad ad, AdEvent adEvent, final Event event) {
    }

    public void onAdPause(final Ad ad, AdEvent adEvent, final Event event) {
    }

    public void onAdResume(final Ad ad, AdEvent adEvent, final Event event) {
    }
}
