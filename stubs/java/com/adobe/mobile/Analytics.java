/* Stand-in for Adobe Mobile analytics: no collection service here; it keeps what it is given, readable back. */
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {
    private static String lastState;
    private static Map<String, Object> lastStateData = new HashMap<>();
    private static String lastAction;
    private static Map<String, Object> lastActionData = new HashMap<>();

    private Analytics() {
    }

    /**
     * The real SDK sends a state-tracking hit. This stub only stores a copy, turning a null map
     * into an empty one.
     */
    public static synchronized void trackState(String state, Map<String, Object> contextData) {
        lastState = state;
        lastStateData = contextData == null ? new HashMap<>() : new HashMap<>(contextData);
    }

    public static synchronized void trackAction(String action, Map<String, Object> contextData) {
        lastAction = action;
        lastActionData = contextData == null ? new HashMap<>() : new HashMap<>(contextData);
    }

    public static synchronized String getLastState() {
        return lastState;
    }

    public static synchronized Map<String, Object> getLastStateData() {
        return lastStateData;
    }

    public static synchronized String getLastAction() {
        return lastAction;
    }

    public static synchronized Map<String, Object> getLastActionData() {
        return lastActionData;
    }
}
