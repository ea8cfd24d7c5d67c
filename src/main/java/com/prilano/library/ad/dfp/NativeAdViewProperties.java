/*
 * Holds one native ad's settings: a fixed ad unit id, badge positions, touch handling, a listener,
 * request and Moat properties, and one layout properties object each for app install and content
 * ads. The two layout objects are final and filled in place, by copyFrom or by the set methods
 * that take a layout id and a builder; request and Moat properties are replaced by reference. Most
 * setters return this for chaining.
 */
package com.prilano.library.ad.dfp;

import com.google.android.gms.ads.AdListener;

import java9.util.function.Consumer;

/**
 * What a NativeAdView loads: the ad unit id, where the AdChoices and attribution badges go, the
 * request, and the app install and content layouts that can show the ad.
 */
public class NativeAdViewProperties {
    /**
     * Fixed at construction; an empty id makes isEmpty true, as with empty().
     */
    private final String adId;
    /**
     * AdChoices defaults to the top right and attribution to the top left.
     */
    private Align adChoicesAlign = Align.TOP_RIGHT;
    private Align adAttributionAlign = Align.TOP_LEFT;
    private boolean isTouchEnabled = true;
    private AdListener adListener;
    /**
     * Each instance starts with its own request and Moat properties, until a setter or copyFrom
     * swaps in another one.
     */
    private RequestProperties requestProperties = new RequestProperties();
    private MoatProperties moatProperties = new MoatProperties();
    private final NativeAppInstallAdViewProperties nativeAppInstallAdViewProperties = new NativeAppInstallAdViewProperties();
    private final NativeContentAdViewProperties nativeContentAdViewProperties = new NativeContentAdViewProperties();

    public static NativeAdViewProperties empty() {
        return new NativeAdViewProperties("");
    }

    public NativeAdViewProperties(final String adId) {
        this.adId = adId;
    }

    /**
     * Copies everything but the ad id. The listener, request properties and Moat properties become
     * shared references, so later changes to the source's request properties show here too; the
     * two layout objects are copied field by field into this instance's own objects, so they stay
     * independent.
     */
    public void copyFrom(final NativeAdViewProperties properties) {
        adChoicesAlign = properties.adChoicesAlign;
        adAttributionAlign = properties.adAttributionAlign;
        isTouchEnabled = properties.isTouchEnabled;
        adListener = properties.adListener;
        requestProperties = properties.requestProperties;
        moatProperties = properties.moatProperties;
        nativeAppInstallAdViewProperties.copyFrom(properties.nativeAppInstallAdViewProperties);
        nativeContentAdViewProperties.copyFrom(properties.nativeContentAdViewProperties);
    }

    /**
     * True only for an ad id of length 0.
     */
    public boolean isEmpty() {
        return adId.isEmpty();
    }

    public String getAdId() {
        return adId;
    }

    public Align getAdChoicesAlign() {
        return adChoicesAlign;
    }

    public Align getAdAttributionAlign() {
        return adAttributionAlign;
    }

    public RequestProperties getRequestProperties() {
        return requestProperties;
    }

    public boolean isTouchEnabled() {
        return isTouchEnabled;
    }

    public NativeAdViewProperties setTouchEnabled(final boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
        return this;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public NativeAdViewProperties setAdListener(final AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    public MoatProperties getMoatProperties() {
        return moatProperties;
    }

    public NativeAdViewProperties setMoatProperties(final MoatProperties moatProperties) {
        this.moatProperties = moatProperties;
        return this;
    }

    public NativeAppInstallAdViewProperties getNativeAppInstallAdViewProperties() {
        return nativeAppInstallAdViewProperties;
    }

    public NativeContentAdViewProperties getNativeContentAdViewProperties() {
        return nativeContentAdViewProperties;
    }

    /**
     * The layout id is set before the builder runs, so the builder sees it and can still replace
     * it.
     */
    public NativeAdViewProperties setNativeAppInstallAdViewProperties(final int layoutId, final Consumer<NativeAppInstallAdViewProperties> builder) {
        nativeAppInstallAdViewProperties.setLayoutId(layoutId);
        builder.accept(nativeAppInstallAdViewProperties);
        return this;
    }

    public NativeAdViewProperties setNativeContentAdViewProperties(final int layoutId, final Consumer<NativeContentAdViewProperties> builder) {
        nativeContentAdViewProperties.setLayoutId(layoutId);
        builder.accept(nativeContentAdViewProperties);
        return this;
    }
}
