/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/** A display ad slot: a load shows a grey placeholder of the first ad size (in dp). */
public class PublisherAdView extends FrameLayout {
    private AdSize[] adSizes = new AdSize[0];
    private String adUnitId;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
    }

    /** Drops the shown ad; a load still pending reports to no one. */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSizes.length == 0) {
                if (adListener != null) adListener.onAdFailedToLoad(1);
                return;
            }
            final float density = getResources().getDisplayMetrics().density;
            final View placeholder = new View(getContext());
            placeholder.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(placeholder, new LayoutParams((int) (adSizes[0].getWidth() * density), (int) (adSizes[0].getHeight() * density)));
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
