/* Stand-in for the Moat analytics SDK: no measurement service here; trackers keep their state. */
package com.moat.analytics.mobile.rog;

public class WebAdTracker {
    private boolean tracking;

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
