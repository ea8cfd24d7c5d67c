/* Stand-in for the Moat analytics SDK: no measurement service here; trackers keep their state. */
package com.moat.analytics.mobile.rog;

import android.app.Application;

public final class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();
    private MoatOptions options;
    private String nativePartnerCode;

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only the options are kept and the application is ignored, while the SDK uses it to begin
     * measuring.
     */
    public void start(MoatOptions options, Application application) {
        this.options = options;
    }

    public boolean isStarted() {
        return options != null;
    }

    public void prepareNativeDisplayTracking(String partnerCode) {
        this.nativePartnerCode = partnerCode;
    }

    public String getNativePartnerCode() {
        return nativePartnerCode;
    }
}
