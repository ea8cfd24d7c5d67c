/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/** Loads one native placeholder ad: a content ad when asked for one, else an app install ad. */
public final class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored here, unlike the SDK, which sends its targeting with the fetch; the
     * placeholder is posted to the main thread instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final ColorDrawable image = new ColorDrawable(Color.DKGRAY);
            // When both listeners are set, this stub always serves a content ad, while the SDK may
            // return either format.
            if (builder.contentListener != null) {
                builder.contentListener.onContentAdLoaded(new NativeContentAd("Ad " + builder.adUnitId, image));
            } else if (builder.installListener != null) {
                builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd("Ad " + builder.adUnitId, image));
            } else {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(3);
                return;
            }
            if (builder.adListener != null) builder.adListener.onAdLoaded();
        });
    }

    public static final class Builder {
        final String adUnitId;
        AdListener adListener;
        NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * Options are dropped here; the SDK applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
