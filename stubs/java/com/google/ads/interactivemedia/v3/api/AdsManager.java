/* Stand-in for the IMA SDK: the types that the player library names. */
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public interface AdsManager {
    /** Where the ad breaks fall, in seconds of content; a negative one is the post-roll. */
    List<Float> getAdCuePoints();
}
