/*
 * Collects the ad set-up that AdsManager.setup receives: only the package name and the display
 * layout are given from outside, the cache time, native layout and native properties are fixed
 * defaults, and the two key-value maps start empty. The setters return this so they can be
 * chained.
 */
package com.prilano.library.ad.adsmanager;

import com.prilano.library.ad.dfp.NativeAdViewProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's ad set-up: its package (whose settings are fetched), how long they are kept, the
 * layouts that show display and native ads, and the key-values sent with every request.
 */
public class SetupParameters {
    private final String packageName;
    /**
     * Fixed at 5 minutes; no setter changes it.
     */
    private final int cacheInMinutes = 5;
    private int displayAdViewLayout;
    /**
     * Fixed at 0, with no setter.
     */
    private final int nativeAdViewLayout = 0;
    /**
     * Built with an empty ad id, so its isEmpty is true unless replaced.
     */
    private final NativeAdViewProperties nativeAdViewProperties = NativeAdViewProperties.empty();
    private final Map<String, String> adMobNetworkKeyValues = new HashMap<>();
    private final Map<String, String> customTargetingKeyValues = new HashMap<>();

    public SetupParameters(final String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCacheInMinutes() {
        return cacheInMinutes;
    }

    public int getDisplayAdViewLayout() {
        return displayAdViewLayout;
    }

    /**
     * Returns this so it can be chained inside the set-up callback.
     */
    public SetupParameters setDisplayAdViewLayout(final int layout) {
        this.displayAdViewLayout = layout;
        return this;
    }

    public int getNativeAdViewLayout() {
        return nativeAdViewLayout;
    }

    public NativeAdViewProperties getNativeAdViewProperties() {
        return nativeAdViewProperties;
    }

    /**
     * Returns the map itself, not a copy, so changes made through it show in this instance.
     */
    public Map<String, String> getAdMobNetworkKeyValues() {
        return adMobNetworkKeyValues;
    }

    public SetupParameters addAdMobNetworkKeyValue(final String key, final String value) {
        adMobNetworkKeyValues.put(key, value);
        return this;
    }

    /**
     * Also returned as is; with no add method here, entries can only be put through this map.
     */
    public Map<String, String> getCustomTargetingKeyValues() {
        return customTargetingKeyValues;
    }
}
