/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaInfo {
    private final String contentId;
    private final JSONObject customData;

    private MediaInfo(String contentId, JSONObject customData) {
        this.contentId = contentId;
        this.customData = customData;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class Builder {
        private final String contentId;
        private JSONObject customData;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId, customData);
        }
    }
}
