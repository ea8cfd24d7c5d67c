/*
 * Keeps the layout id for content ads, the view ids of its assets and a load listener, all filled
 * by setLayoutId or by copyFrom. Every id starts at 0; isEmpty checks the layout id alone.
 */
package com.prilano.library.ad.dfp;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * The app's layout for native content ads and the ids of its asset views. A layout id of 0 means
 * none.
 */
public class NativeContentAdViewProperties {
    /**
     * A layout resource id; 0 or below counts as none.
     */
    private int layoutId;
    private int headline;
    private int image;
    private int logo;
    private int body;
    private int callToAction;
    private int advertiser;
    private NativeContentAd.OnContentAdLoadedListener onContentAdLoadedListener;

    /**
     * Copies all eight fields; the listener is shared by reference afterwards.
     */
    public void copyFrom(final NativeContentAdViewProperties properties) {
        layoutId = properties.layoutId;
        headline = properties.headline;
        image = properties.image;
        logo = properties.logo;
        body = properties.body;
        callToAction = properties.callToAction;
        advertiser = properties.advertiser;
        onContentAdLoadedListener = properties.onContentAdLoadedListener;
    }

    /**
     * True for 0 and for negative ids.
     */
    public boolean isEmpty() {
        return layoutId <= 0;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Returns this for chaining inside a builder.
     */
    public NativeContentAdViewProperties setLayoutId(final int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public int getHeadline() {
        return headline;
    }

    public int getImage() {
        return image;
    }

    public int getLogo() {
        return logo;
    }

    public int getBody() {
        return body;
    }

    public int getCallToAction() {
        return callToAction;
    }

    public int getAdvertiser() {
        return advertiser;
    }

    public NativeContentAd.OnContentAdLoadedListener getOnContentAdLoadedListener() {
        return onContentAdLoadedListener;
    }
}
