/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String headline, Drawable drawable) {
        super(headline, drawable);
    }

    public Image getLogo() {
        return getImage();
    }

    public CharSequence getAdvertiser() {
        return "";
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
