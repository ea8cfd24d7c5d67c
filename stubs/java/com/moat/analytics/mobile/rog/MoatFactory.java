/* Stand-in for the Moat analytics SDK: no measurement service here; trackers keep their state. */
package com.moat.analytics.mobile.rog;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public final class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    public WebAdTracker createWebAdTracker(ViewGroup adView) {
        return new WebAdTracker();
    }

    public NativeDisplayTracker createNativeDisplayTracker(View adView, Map<String, String> properties) {
        return new NativeDisplayTracker(properties);
    }
}
