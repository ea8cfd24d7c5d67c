/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    public final Map<String, String> customTargeting;

    PublisherAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new HashMap<>();

        /**
         * The network extras, location, gender, birthday, keyword and test device setters of this
         * stub ignore their argument, unlike the SDK builder, which records each; only custom
         * targeting reaches the built request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addTestDevice(String device) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(customTargeting);
        }
    }
}
