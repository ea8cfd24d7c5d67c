/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.Collections;

/**
 * The video surface: black, and a clock that advances while playing. Progress is emitted every
 * half second; the end of a video with a duration emits completed.
 */
public class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private Video video;
    private int position;
    private long playingSince = -1;

    public BaseVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        this.video = video;
        position = 0;
        eventEmitter.emit(EventType.DID_SET_VIDEO, Collections.singletonMap("video", video));
    }

    public Video getCurrentVideo() {
        return video;
    }

    public int getDuration() {
        return video == null ? 0 : video.getDuration();
    }

    public int getCurrentPosition() {
        if (playingSince < 0) return position;
        int now = position + (int) (SystemClock.uptimeMillis() - playingSince);
        return getDuration() > 0 ? Math.min(now, getDuration()) : now;
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    public void seekTo(int positionMs) {
        position = Math.max(0, positionMs);
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        eventEmitter.emit(EventType.DID_SEEK_TO, Collections.singletonMap("seekPosition", position));
    }

    /**
     * Unlike the SDK's view, which plays the media through a renderer, starting here only records
     * when the clock began; no frame or sound is ever produced, and positions and the progress and
     * completed events come from elapsed uptime alone.
     */
    public void start() {
        if (video == null || playingSince >= 0) return;
        playingSince = SystemClock.uptimeMillis();
        eventEmitter.emit(EventType.DID_PLAY, Collections.singletonMap("playheadPosition", position));
        handler.postDelayed(tick, 500);
    }

    public void pause() {
        if (playingSince < 0) return;
        position = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(tick);
        eventEmitter.emit(EventType.DID_PAUSE, Collections.singletonMap("playheadPosition", position));
    }

    public void stopPlayback() {
        position = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(tick);
        eventEmitter.emit(EventType.DID_STOP, Collections.singletonMap("playheadPosition", position));
    }

    private void tick() {
        int now = getCurrentPosition();
        if (getDuration() > 0 && now >= getDuration()) {
            position = getDuration();
            playingSince = -1;
            eventEmitter.emit(EventType.COMPLETED, Collections.singletonMap("playheadPosition", position));
            return;
        }
        eventEmitter.emit(EventType.PROGRESS, Collections.singletonMap("playheadPosition", now));
        handler.postDelayed(tick, 500);
    }
}
