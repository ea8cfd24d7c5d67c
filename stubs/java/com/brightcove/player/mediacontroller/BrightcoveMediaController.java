/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;

/** The controls over a video view: the control bar that the layout holds. */
public class BrightcoveMediaController {
    private final BaseVideoView videoView;
    private final BrightcoveControlBar controlBar;

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        this.videoView = videoView;
        this.controlBar = (BrightcoveControlBar) LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, false);
        videoView.addView(controlBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public BrightcoveControlBar getBrightcoveControlBar() {
        return controlBar;
    }

    public void addListener(String type, EventListener listener) {
        videoView.getEventEmitter().on(type, listener);
    }

    public void removeListener(String type) {
        videoView.getEventEmitter().off(type);
    }
}
