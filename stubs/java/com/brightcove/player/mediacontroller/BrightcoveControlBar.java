/* Stand-in for the Brightcove player SDK: a renderer is not rebuilt here. It draws nothing, keeps a play clock and emits the SDK's events in order. */
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class BrightcoveControlBar extends LinearLayout {
    public BrightcoveControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** At the bottom of the video, or at its top. */
    public void setAlign(boolean alignBottom) {
        if (getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams) {
            ((android.widget.FrameLayout.LayoutParams) getLayoutParams()).gravity = alignBottom ? Gravity.BOTTOM : Gravity.TOP;
        }
    }
}
