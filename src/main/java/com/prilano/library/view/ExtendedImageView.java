/*
 * ImageView that can tie its height to its width by a ratio, and can scale its drawable to cover
 * the content area while anchoring it to an edge or the centre. The ratio comes from the
 * AspectRatio styled attribute or setAspectRatio and is applied in onMeasure. The crop type from
 * setCropType is applied in setFrame, which rebuilds the image matrix each time the frame is set.
 */
package com.prilano.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.prilano.library.R;

public class ExtendedImageView extends ImageView {

    public static final String NAME = ExtendedImageView.class.getSimpleName();

    private static final float RATIO_DEFORMATION = 0.01f;

    public static final int UNDEFINED = 0;
    public static final int TOP_LEFT = 1;
    public static final int TOP_CENTER = 2;
    public static final int TOP_RIGHT = 3;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_CENTER = 5;
    public static final int BOTTOM_RIGHT = 6;
    public static final int LEFT_CENTER = 7;
    public static final int RIGHT_CENTER = 8;
    public static final int CENTER = 9;

    /**
     * Width divided by height. Zero or less turns the ratio off, and zero is the default.
     */
    private float aspectRatio;
    private int cropType;

    public ExtendedImageView(Context context) {
        this(context, null);
    }

    public ExtendedImageView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ExtendedImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attr, R.styleable.AspectRatio, 0, 0);
        try {
            aspectRatio = a.getFloat(R.styleable.AspectRatio_aspectRatio, 0.0f);
        }
        finally {
            a.recycle();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public ExtendedImageView setAspectRatio(float ratio) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectRatio <= 0) {
            return;
        }

        // The height becomes the measured width divided by the ratio, truncated. Width 400 with
        // ratio 1.6 gives an exact height of 250.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() / aspectRatio), View.MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public ExtendedImageView setCropType(int type) {
        // Only the ten listed constants are accepted. An unknown value, or the current one, is
        // ignored and triggers no relayout.
        if (cropType != type && (
                type == UNDEFINED ||
                type == TOP_LEFT ||
                type == TOP_CENTER ||
                type == TOP_RIGHT ||
                type == BOTTOM_LEFT ||
                type == BOTTOM_CENTER ||
                type == BOTTOM_RIGHT ||
                type == LEFT_CENTER ||
                type == RIGHT_CENTER ||
                type == CENTER) ) {
            cropType = type;
            setWillNotCacheDrawing(false);
            requestLayout();
            invalidate();
        }
        return this;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        final Drawable drawable = getDrawable();

        // Sizes come from the new frame that super.setFrame applies below.
        final int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        final int maxHeight = b - t - getPaddingTop() - getPaddingBottom();

        // Skipped when there is no drawable or the padded area has no positive size; the matrix is
        // then left as it was.
        if (drawable != null && maxWidth > 0 && maxHeight > 0) {

            final float dWidth = drawable.getIntrinsicWidth();
            final float dHeight = drawable.getIntrinsicHeight();

            final float hScale = maxHeight / dHeight;
            final float wScale = maxWidth / dWidth;

            // Taking the larger scale makes the drawable cover the whole area and overflow in one
            // direction. For a 400 by 300 area and a 200 by 100 drawable, wScale is 2 and hScale
            // is 3, so the scale is 3 and the drawable becomes 600 by 300, which is 200 wider than
            // the area. Equal scales take the height branch with no overflow.
            boolean byBiggestScale = wScale > hScale;

            final float scale;

            if (byBiggestScale) {
                scale = wScale;
            }
            else {
                scale = hScale;
            }

            final Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale);

            final float scaledW = dWidth * scale;
            final float scaledH = dHeight * scale;

            // Height fits and width overflows, so any translation is negative and moves the image
            // left. In the example above, centred types shift by -100, right types by -200, and
            // left or undefined types keep the left edge.
            if (!byBiggestScale) {
                switch (cropType) {
                    case TOP_CENTER:
                    case BOTTOM_CENTER:
                    case CENTER:
                        matrix.postTranslate((maxWidth - scaledW) / 2, 0);
                        break;
                    case TOP_RIGHT:
                    case BOTTOM_RIGHT:
                    case RIGHT_CENTER:
                        matrix.postTranslate((maxWidth - scaledW), 0);
                        break;
                    default:
                        break;
                }
            }
            else {
                // Width fits and height overflows. Centred types split the overflow, bottom types
                // shift by all of it, and top or undefined types keep the top edge.
                switch (cropType) {
                    case LEFT_CENTER:
                    case RIGHT_CENTER:
                    case CENTER:
                        matrix.postTranslate(0, (maxHeight - scaledH) / 2);
                        break;
                    case BOTTOM_LEFT:
                    case BOTTOM_CENTER:
                    case BOTTOM_RIGHT:
                        matrix.postTranslate(0, (maxHeight - scaledH));
                        break;
                    default:
                        break;
                }
            }

            setImageMatrix(matrix);

        }

        return super.setFrame(l, t, r, b);

    }

}
