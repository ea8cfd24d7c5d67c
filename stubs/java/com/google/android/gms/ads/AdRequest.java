/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AdRequest {
    public final List<String> keywords;

    AdRequest(List<String> keywords) {
        this.keywords = keywords;
    }

    public static final class Builder {
        private final List<String> keywords = new ArrayList<>();

        /**
         * This setter and the location, gender, birthday and test device setters below ignore
         * their argument, unlike the SDK builder, which stores each in the request.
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

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String device) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(keywords);
        }
    }
}
