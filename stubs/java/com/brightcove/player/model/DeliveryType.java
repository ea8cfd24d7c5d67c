/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.model;

public enum DeliveryType {
    UNKNOWN, HLS, DASH, MP4
}
