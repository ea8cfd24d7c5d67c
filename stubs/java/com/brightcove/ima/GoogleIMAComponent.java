/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.ima;

import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The ads plug-in: the ad request's answer is one pre-roll break, which plays (as a break of the
 * content clock's length 0) before the content starts.
 */
public class GoogleIMAComponent {
    private final String adTagUrl;

    public GoogleIMAComponent(BaseVideoView videoView, String adTagUrl) {
        this.adTagUrl = adTagUrl;
        videoView.getEventEmitter().on(EventType.DID_SET_VIDEO, event -> {
            AdsManager adsManager = () -> Collections.singletonList(0f);
            Map<String, Object> properties = new HashMap<>();
            properties.put("adsManager", adsManager);
            properties.put("adTagUrl", this.adTagUrl);
            videoView.getEventEmitter().emit(EventType.ADS_MANAGER_LOADED, properties);
            videoView.getEventEmitter().emit(EventType.AD_BREAK_STARTED, Collections.singletonMap("adTagUrl", this.adTagUrl));
            videoView.getEventEmitter().emit(EventType.AD_BREAK_COMPLETED, Collections.singletonMap("adTagUrl", this.adTagUrl));
        });
    }
}
