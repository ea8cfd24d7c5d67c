/*
 * Tests ExpandableLayout and ExtendedImageView through direct measure and layout passes, with no
 * activity involved. The layout test builds both children by hand and calls onFinishInflate, as
 * inflation would. It then checks that expand sets the bottom view's height and collapse returns
 * it to 0. The image tests check that a 0.5 aspect ratio turns a 200-pixel width into a 400-pixel
 * height. They also check that the first layout scales a matrix-mode image so it covers the whole
 * view.
 */
package com.prilano.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilano.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As a layout inflates it: both parts, then onFinishInflate. */
    private static final class InflatedExpandableLayout extends ExpandableLayout {
        /**
         * The children carry the two ids from the library's R class, top at 100x20 and bottom at
         * bottomHeight. onFinishInflate runs last, so both children are already in place when it
         * looks at them.
         */
        InflatedExpandableLayout(Context context, int bottomHeight) {
            super(context);
            View top = new View(context);
            top.setId(R.id.expandableLayout_topView);
            View bottom = new View(context);
            bottom.setId(R.id.expandableLayout_bottomView);
            addView(top, new LinearLayout.LayoutParams(100, 20));
            addView(bottom, new LinearLayout.LayoutParams(100, bottomHeight));
            onFinishInflate();
        }
    }

    @Test
    public void theExpandableLayoutExpandsToItsBottomViewAndCollapses() {
        ExpandableLayout layout = new InflatedExpandableLayout(context, 0);
        assertEquals(0, layout.getBottomView().getLayoutParams().height);
        layout.getBottomView().setMinimumHeight(40);
        layout.getBottomView().setPadding(0, 5, 0, 5);
        // The layout is measured before expand, with the width exactly 100 and the height
        // unspecified. The expected expanded height is 40, the minimum height; the 5 + 5 padding
        // alone would only be 10.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);

        // The heights are checked straight after each call with arguments 0, 0, with no looper
        // idling in between.
        layout.expand(0, 0);
        assertTrue(layout.isExpanded());
        assertEquals(40, layout.getBottomView().getLayoutParams().height);
        layout.collapse(0, 0);
        assertFalse(layout.isExpanded());
        assertEquals(0, layout.getBottomView().getLayoutParams().height);
    }

    @Test
    public void theImageKeepsItsAspectRatio() {
        ExtendedImageView image = new ExtendedImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setAspectRatio(0.5f);
        // With an exact width of 200 and a ratio of 0.5, the expected height is 200 / 0.5 = 400.
        // So the ratio is read as width over height.
        image.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(400, image.getMeasuredHeight());
    }

    @Test
    public void theImageCoversItsFirstFrame() {
        ExtendedImageView image = new ExtendedImageView(context);
        image.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
        image.setImageBitmap(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888));
        // Laying out to 300x200 sets the first matrix. The drawable's intrinsic size depends on
        // screen density, which is why the expected value divides by it rather than by 100.
        image.layout(0, 0, 300, 200);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // The expected value is the larger of the two ratios, which is the cover scale. At
        // intrinsic size 100 that is max(3, 2) = 3, not the fit scale of 2.
        assertEquals(Math.max(300f / image.getDrawable().getIntrinsicWidth(), 200f / image.getDrawable().getIntrinsicHeight()), values[android.graphics.Matrix.MSCALE_X], 0.001f);
    }
}
