/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public void on(String type, EventListener listener) {
        listeners.computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
    }

    public void off(String type) {
        listeners.remove(type);
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event();
        if (properties != null) event.properties.putAll(properties);
        for (EventListener listener : new ArrayList<>(listeners.getOrDefault(type, new ArrayList<>()))) {
            listener.processEvent(event);
        }
    }
}
