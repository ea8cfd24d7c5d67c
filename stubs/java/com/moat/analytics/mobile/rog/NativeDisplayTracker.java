/* Stand-in for the Moat analytics SDK: no measurement service here; trackers keep their state. */
package com.moat.analytics.mobile.rog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeDisplayTracker {
    public final Map<String, String> properties;
    public final List<MoatUserInteractionType> interactions = new ArrayList<>();
    private boolean tracking;

    NativeDisplayTracker(Map<String, String> properties) {
        this.properties = properties;
    }

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * The event is only added to interactions here, while the SDK reports it to its service.
     */
    public void reportUserInteractionEvent(MoatUserInteractionType type) {
        interactions.add(type);
    }

    public enum MoatUserInteractionType {
        TOUCH, CLICK
    }
}
