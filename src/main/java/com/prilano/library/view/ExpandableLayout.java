/*
 * Vertical layout that shows or hides a bottom child below a top child by changing the bottom
 * child's layout height between zero and its measured content height. onFinishInflate finds both
 * children by id and sets the bottom one to height zero, which matches the initial collapsed
 * state. onMeasure refreshes the full height on every pass, and expand and collapse read that
 * value. Listeners are called once the change is done: at the end of the animation, or right after
 * an immediate change.
 */
package com.prilano.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.prilano.library.R;

import java.util.EventListener;

public class ExpandableLayout extends LinearLayout {

    public static final String NAME = ExpandableLayout.class.getSimpleName();

    private static final int OFFSET = 50;

    /**
     * Flipped as soon as expand or collapse is called, not when the animation ends.
     */
    private boolean isExpanded;

    /**
     * Full content height of the bottom view, recorded in onMeasure. It is where expanding ends
     * and where collapsing starts.
     */
    private int bottomViewHeight;

    private OnExpandListener onExpandListener;
    private OnCollapseListener onCollapseListener;

    protected View topView;
    protected View bottomView;

    public interface OnExpandListener extends EventListener {

        void onExpand(View headerView, View contentView);

    }

    public interface OnCollapseListener extends EventListener {

        void onCollapse(View headerView, View contentView);

    }

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Does nothing when already collapsed. With a positive duration, the height animates from the
     * last measured full height down to zero after a delay of offset milliseconds; otherwise it
     * drops to zero at once. A call during a running expand clears that animation and starts from
     * the full height, not from the height reached so far.
     */
    public ExpandableLayout collapse(int duration, int offset) {
        if (isExpanded) {
            ViewGroup.LayoutParams params;
            if (duration > 0) {
                final Animation animation = new DefaultAnimation(bottomViewHeight, 0);
                animation.setDuration(duration);
                animation.setStartOffset(offset);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (onCollapseListener != null) {
                            onCollapseListener.onCollapse(topView, bottomView);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });

                // Clearing first stops any running expand or collapse animation on the bottom view
                // before the new one begins.
                bottomView.clearAnimation();
                bottomView.startAnimation(animation);
            }
            else {
                params = bottomView.getLayoutParams();
                // If the bottom view has no layout params, nothing changes and the listener is not
                // called, yet the state still becomes collapsed below.
                if (params != null) {
                    params.height = 0;
                    bottomView.setLayoutParams(params);
                    if (onCollapseListener != null) {
                        onCollapseListener.onCollapse(topView, bottomView);
                    }
                }
            }
            isExpanded = false;
        }

        return this;
    }

    /**
     * Mirror of collapse. It is ignored when already expanded, and it animates from zero up to the
     * measured height, or sets that height directly when the duration is zero or less.
     */
    public ExpandableLayout expand(int duration, int offset) {
        if (!isExpanded) {
            // The target height is the measured height, which already holds the vertical padding.
            final int virtualHeight = bottomViewHeight;
            ViewGroup.LayoutParams params;
            if (duration > 0) {
                final Animation animation = new DefaultAnimation(0, virtualHeight);
                animation.setDuration(duration);
                animation.setStartOffset(offset);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (onExpandListener != null) {
                            onExpandListener.onExpand(topView, bottomView);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });

                bottomView.clearAnimation();
                bottomView.startAnimation(animation);
            }
            else {
                params = bottomView.getLayoutParams();
                if (params != null) {
                    params.height = virtualHeight;
                    bottomView.setLayoutParams(params);
                    if (onExpandListener != null) {
                        onExpandListener.onExpand(topView, bottomView);
                    }
                }
            }
            isExpanded = true;
        }

        return this;

    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public View getTopView() {
        return topView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public ExpandableLayout setOnExpandListener(OnExpandListener listener) {
        this.onExpandListener = listener;
        return this;
    }

    public ExpandableLayout setOnCollapseListener(OnCollapseListener listener) {
        this.onCollapseListener = listener;
        return this;
    }

    /**
     * Throws IllegalArgumentException when either required child id is missing from the inflated
     * content, so the layout XML must contain both.
     */
    @Override
    protected void onFinishInflate() throws IllegalArgumentException {
        super.onFinishInflate();
        topView = findViewById(R.id.expandableLayout_topView);
        bottomView = findViewById(R.id.expandableLayout_bottomView);

        if (topView == null) {
            throw new IllegalArgumentException(NAME + ".onFinishInflate() :: " + "R.id.expandableLayout_topView returns null");
        }

        if (bottomView == null) {
            throw new IllegalArgumentException(NAME + ".onFinishInflate() :: " + "R.id.expandableLayout_bottomView returns null");
        }

        // Height zero keeps the bottom view consistent with isExpanded starting false.
        final ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        params.height = 0;
        bottomView.setLayoutParams(params);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unspecified height to get the bottom view's full content height.
        bottomView.measure(widthMeasureSpec, 0);
        // Read before super.onMeasure, so it holds the content height and not the height the
        // layout currently gives the view.
        bottomViewHeight = bottomView.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * On each frame, sets the bottom view's height to start plus delta times the interpolated
     * time. Expanding to 300 gives start 0 and delta 300, so the height is 150 halfway through;
     * collapsing from 300 gives delta -300, so the height is 225 a quarter of the way in.
     */
    private final class DefaultAnimation extends Animation {

        private final int mStartHeight;
        private final int mDeltaHeight;

        public DefaultAnimation(int startHeight, int endHeight) {
            mStartHeight = startHeight;
            mDeltaHeight = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
            layoutParams.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            bottomView.setLayoutParams(layoutParams);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }

}
