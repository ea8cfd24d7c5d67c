/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.Map;

/**
 * The playback catalog. No catalog service is reached here: every video of an account is found,
 * 45 minutes long, and a stream whose id names it live has no end.
 */
public class Catalog {
    public static final int DURATION_MS = 45 * 60 * 1000;

    private final String account;
    private final String policy;

    public Catalog(EventEmitter emitter, String account, String policy) {
        this.account = account;
        this.policy = policy;
    }

    public interface VideoListener {
        void onVideo(Video video);

        void onError(String error);
    }

    public void findVideoByID(String id, Map<String, String> queryParameters, VideoListener listener) {
        if (account.isEmpty() || policy.isEmpty() || id.isEmpty()) {
            listener.onError("Video not found: account, policy key and id are required");
        } else {
            listener.onVideo(new Video(id, id.contains("live") ? 0 : DURATION_MS));
        }
    }
}
