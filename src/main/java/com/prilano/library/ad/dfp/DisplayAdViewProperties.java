/*
 * Holds the settings a DisplayAdView reads when it builds and requests an ad, from ad unit id and
 * sizes to title layout, listeners and targeting. Setters return this, so the consumer handed to
 * prepare can chain them. The view reads the values back at load time and on each ad callback. A
 * blank ad id marks the empty state that the view refuses to load.
 */
package com.prilano.library.ad.dfp;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayAdViewProperties {
    private final String adId;

    private final List<AdSize> adSizes;
    private boolean isTouchEnabled;
    private String title;
    private Integer titleTextSize;
    private Integer titleVerticalMargins;
    private Integer adFlipMargin;
    private Align titleAlign;

    private AdListener adListener;
    private AppEventListener appEventListener;

    private RequestProperties requestProperties;
    private MoatProperties moatProperties;
    private Map<String, String> additionalProperties;

    /**
     * Placeholder used before prepare; its blank id makes isEmpty return true.
     */
    public static DisplayAdViewProperties empty() {
        return new DisplayAdViewProperties("");
    }

    /**
     * Package-private, so instances come from prepare or empty(); the defaults leave touch enabled
     * and the title hidden through INVISIBLE alignment.
     */
    DisplayAdViewProperties(final String adId) {
        this.adId = adId;
        this.adSizes = new ArrayList<>();
        this.isTouchEnabled = true;
        this.title = "";
        this.titleTextSize = null;
        this.titleVerticalMargins = null;
        this.adFlipMargin = null;
        this.titleAlign = Align.INVISIBLE;
        this.requestProperties = new RequestProperties();
        this.moatProperties = new MoatProperties();
        this.additionalProperties = new HashMap<>();
    }

    /**
     * Copies the size list by contents but shares the request and Moat objects by reference, so
     * later edits to those through either instance affect both; the ad id is final and keeps its
     * own value.
     */
    public void copyFrom(final DisplayAdViewProperties displayAdViewProperties) {
        adSizes.clear();
        adSizes.addAll(displayAdViewProperties.adSizes);
        requestProperties = displayAdViewProperties.requestProperties;
        moatProperties = displayAdViewProperties.moatProperties;
        setTitle(displayAdViewProperties.title)
                .setTitleAlign(displayAdViewProperties.titleAlign)
                .setTouchEnabled(displayAdViewProperties.isTouchEnabled)
                .setAdListener(displayAdViewProperties.adListener)
                .setAppEventListener(displayAdViewProperties.appEventListener);
    }

    public boolean isEmpty() {
        return adId.isEmpty();
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Drops sizes with a zero or negative side, e.g. addSize(0, 50) adds nothing, which can leave
     * the list empty and trigger prepare's screen-size fallback.
     */
    public DisplayAdViewProperties addSize(final int width, final int height) {
        if (width > 0 && height > 0) {
            adSizes.add(new AdSize(width, height));
        }

        return this;
    }

    /**
     * Returns the live list, which prepare appends to and the view turns into an array.
     */
    public List<AdSize> getAdSizes() {
        return adSizes;
    }

    public DisplayAdViewProperties setTitle(final String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DisplayAdViewProperties setTitleAlign(final Align titleAlign) {
        this.titleAlign = titleAlign;
        return this;
    }

    public Align getTitleAlign() {
        return titleAlign;
    }

    public boolean isTouchEnabled() {
        return isTouchEnabled;
    }

    public DisplayAdViewProperties setTouchEnabled(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
        return this;
    }

    public MoatProperties getMoatProperties() {
        return moatProperties;
    }

    public DisplayAdViewProperties setMoatProperties(final MoatProperties moatProperties) {
        this.moatProperties = moatProperties;
        return this;
    }

    /**
     * A later put with the same key overwrites the earlier value; at load time these entries
     * override global targeting that has the same key.
     */
    public DisplayAdViewProperties addCustomTargeting(final String key, final String value) {
        additionalProperties.put(key, value);
        return this;
    }

    public RequestProperties getRequestProperties() {
        return requestProperties;
    }

    public Map<String, String> getCustomTargeting() {
        return additionalProperties;
    }

    public DisplayAdViewProperties setRequestProperties(final RequestProperties requestProperties) {
        this.requestProperties = requestProperties;
        return this;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public DisplayAdViewProperties setAdListener(final AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    public DisplayAdViewProperties setAppEventListener(final AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
        return this;
    }
}
