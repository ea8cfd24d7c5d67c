/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.model;

public class Video {
    public enum ProjectionFormat {
        NORMAL, EQUIRECTANGULAR
    }

    private final String id;
    private final String url;
    private final DeliveryType deliveryType;
    private final int duration;

    public Video(String id, String url, DeliveryType deliveryType, int durationMs) {
        this.id = id;
        this.url = url;
        this.deliveryType = deliveryType;
        this.duration = durationMs;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    /** In ms; 0 for a live stream, which has no end. */
    public int getDuration() {
        return duration;
    }
}
