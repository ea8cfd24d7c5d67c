package com.prilano.library.ad.adsmanager;

/**
 * The kinds of ad that the ad settings name in "ad_type".
 */
public enum AdType {
    INTERSTITIAL, STANDARD, NATIVE_CONTENT, NATIVE_INSTALL, NATIVE_MULTI, UNKNOWN;

    /**
     * The type with this name, in any case; UNKNOWN for any other text.
     */
    public static AdType getAdType(final String name) {
        for (final AdType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
