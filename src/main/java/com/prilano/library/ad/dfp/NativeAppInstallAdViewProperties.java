/*
 * Keeps the layout id for app install ads, the view ids of its assets and a load listener, all
 * filled by setLayoutId or by copyFrom. Every id starts at 0; isEmpty reads only the layout id, so
 * a layout with asset ids but no layout id still counts as empty.
 */
package com.prilano.library.ad.dfp;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * The app's layout for native app install ads and the ids of its asset views. A layout id of 0
 * means none.
 */
public class NativeAppInstallAdViewProperties {
    /**
     * A layout resource id; 0 or below counts as none.
     */
    private int layoutId;
    private int headline;
    private int image;
    private int icon;
    private int body;
    private int callToAction;
    private int price;
    private int store;
    private int starRating;
    private NativeAppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener;

    /**
     * Copies all ten fields, including the listener by reference, so both instances then share one
     * listener.
     */
    public void copyFrom(final NativeAppInstallAdViewProperties properties) {
        layoutId = properties.layoutId;
        headline = properties.headline;
        image = properties.image;
        icon = properties.icon;
        body = properties.body;
        callToAction = properties.callToAction;
        price = properties.price;
        store = properties.store;
        starRating = properties.starRating;
        onAppInstallAdLoadedListener = properties.onAppInstallAdLoadedListener;
    }

    /**
     * Also true for negative ids, not just 0.
     */
    public boolean isEmpty() {
        return layoutId <= 0;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Returns this so it can be chained inside a builder.
     */
    public NativeAppInstallAdViewProperties setLayoutId(final int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public int getHeadline() {
        return headline;
    }

    public int getImage() {
        return image;
    }

    public int getIcon() {
        return icon;
    }

    public int getBody() {
        return body;
    }

    public int getCallToAction() {
        return callToAction;
    }

    public int getPrice() {
        return price;
    }

    public int getStore() {
        return store;
    }

    public int getStarRating() {
        return starRating;
    }

    public NativeAppInstallAd.OnAppInstallAdLoadedListener getOnAppInstallAdLoadedListener() {
        return onAppInstallAdLoadedListener;
    }
}
