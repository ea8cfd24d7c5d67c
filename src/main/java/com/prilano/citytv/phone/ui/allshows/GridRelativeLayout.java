/*
 * A RelativeLayout that forces its height to 1.5 times the width it is given, and measures its
 * children against that exact height.
 */
package com.prilano.citytv.phone.ui.allshows;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height is measured as 1.5 times its width
 */
public class GridRelativeLayout extends RelativeLayout {

    private static final double WIDTH_RATIO = 4.30;
    private static final double HEIGHT_RATIO = 6.45;


    public GridRelativeLayout(Context context) {
        super(context);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 200 px gives a height of 300. The cast truncates, so a width of
        // 201 gives 301 (from 301.5).
        int height = (int) (width * 1.5);
        // EXACTLY forces this height no matter what height spec the parent passed in.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));

    }
}
