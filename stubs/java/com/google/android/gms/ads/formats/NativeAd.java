/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/** A placeholder native ad: its headline and one image, also used as icon or logo. */
public abstract class NativeAd {
    private final String headline;
    private final Image image;

    NativeAd(String headline, Drawable drawable) {
        this.headline = headline;
        this.image = new Image(drawable);
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    Image getImage() {
        return image;
    }

    public CharSequence getBody() {
        return "";
    }

    public CharSequence getCallToAction() {
        return "";
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
