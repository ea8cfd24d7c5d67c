/*
 * A HorizontalScrollView with only the two-argument constructor that layout inflation calls, so it
 * can be declared in XML layouts.
 */
package com.prilano.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal bar of a pager's tabs.
 */
public class ViewPagerHorizontalTabBar extends HorizontalScrollView {

    public ViewPagerHorizontalTabBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
