package com.prilano.library.video.brightcove;

import java.util.HashMap;
import java.util.Map;

/**
 * An IMA ad request for one video: the ad unit (ad zone), the content source (cms id) and the
 * video id, plus any custom targeting.
 */
public class AdParameters {

    private final String adZone;
    private final String cmsId;
    private final String videoId;
    private final Map<String, String> customParameters = new HashMap<>();

    public AdParameters(final String adZone, final String cmsId, final String videoId) {
        this.adZone = adZone;
        this.cmsId = cmsId;
        this.videoId = videoId;
    }

    public AdParameters addCustomParameter(final String name, final String value) {
        customParameters.put(name, value);
        return this;
    }

    /*package*/ void applyParameters(final AdParameters copy) {
        customParameters.putAll(copy.customParameters);
    }

    public String getAdZone() {
        return adZone;
    }

    public String getCmsId() {
        return cmsId;
    }

    /**
     * The ad tag of a video ad request: the ad unit, the content source and the video id, and the
     * custom parameters.
     */
    public String getAdTagUrl() {
        final StringBuilder url = new StringBuilder("https://pubads.g.doubleclick.net/gampad/ads?iu=").append(adZone)
                .append("&cmsid=").append(cmsId).append("&vid=").append(videoId);
        for (final Map.Entry<String, String> parameter : customParameters.entrySet()) {
            url.append('&').append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        return url.toString();
    }
}
