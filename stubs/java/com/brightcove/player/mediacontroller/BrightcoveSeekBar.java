/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/** The seek bar, with markers where ad breaks fall. */
public class BrightcoveSeekBar extends SeekBar {
    private final List<Integer> markers = new ArrayList<>();
    private int markerColor;
    private float markerWidth;
    private int markerHeight;

    public BrightcoveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarkerColor(int color) {
        markerColor = color;
    }

    public void setMarkerWidth(float width) {
        markerWidth = width;
    }

    public void setMarkerHeight(int height) {
        markerHeight = height;
    }

    public void addMarker(int position) {
        markers.add(position);
    }

    public List<Integer> getMarkers() {
        return markers;
    }
}
