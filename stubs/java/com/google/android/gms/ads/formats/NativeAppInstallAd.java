/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String headline, Drawable drawable) {
        super(headline, drawable);
    }

    public Image getIcon() {
        return getImage();
    }

    public CharSequence getPrice() {
        return "";
    }

    public CharSequence getStore() {
        return "";
    }

    public Double getStarRating() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
