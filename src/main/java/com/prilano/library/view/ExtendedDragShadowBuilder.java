/*
 * Builds drag shadows from a drawable resource or a bitmap, drawn at a caller-chosen size of w by
 * h pixels, with the touch point at the shadow's centre.
 */
package com.prilano.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ExtendedDragShadowBuilder extends View.DragShadowBuilder {

    private Drawable shadow;

    public static View.DragShadowBuilder fromDrawableId(Context context, int drawableId, int w, int h) {
        final ExtendedDragShadowBuilder builder = new ExtendedDragShadowBuilder();
        builder.shadow = context.getResources().getDrawable(drawableId);
        // A null drawable is left without bounds.
        if (builder.shadow != null) {
            builder.shadow.setBounds(0, 0, w, h);
        }
        return builder;
    }

    public static View.DragShadowBuilder fromBitmap(Context context, Bitmap bitmap, int w, int h) {
        final ExtendedDragShadowBuilder builder = new ExtendedDragShadowBuilder();
        builder.shadow = new BitmapDrawable(context.getResources(), bitmap);
        builder.shadow.setBounds(0, 0, w, h);
        return builder;
    }

    /**
     * Private, so instances come only from the two factories, which assign the shadow.
     */
    private ExtendedDragShadowBuilder() {
        super();
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        shadow.draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        final Rect bounds = shadow.getBounds();
        // Bounds start at 0,0, so right and bottom equal the w and h passed to the factory. The
        // centre uses integer division, so w 101 and h 60 put the touch point at 50,30.
        size.x = bounds.right;
        size.y = bounds.bottom;
        touch.x = size.x / 2;
        touch.y = size.y / 2;
    }

}
