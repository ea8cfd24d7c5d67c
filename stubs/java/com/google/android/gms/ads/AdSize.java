/* Stand-in for the Google Mobile Ads SDK (pre-v20 API): no ad service here; it answers each request with a plain placeholder ad. */
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
