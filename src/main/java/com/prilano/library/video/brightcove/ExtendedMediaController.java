/*
 * Wraps the platform `MediaController` and rebuilds its button row after `setAnchorView` creates
 * the stock views. The private play/pause button, progress bar and time labels are read by
 * reflection. The play button's container is then emptied and refilled in this order: closed
 * caption, share, play/pause, cast, and a subclass-supplied "empty" slot, all copying play's
 * layout params. `show` and `hide` call overridable hooks, clicks on the added buttons go to
 * overridable methods, and `onSetAnchorView` runs when rebuilding ends. Getters return the views
 * found or created, which are null until `setAnchorView` has completed.
 */
package com.prilano.library.video.brightcove;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.prilano.library.video.R;

import java.lang.reflect.Field;

public abstract class ExtendedMediaController extends MediaController {

    /**
     * Names of private fields in the platform `MediaController` that are read reflectively; if a
     * name is absent on a device, the matching view stays null.
     */
    private static final String CURRENT_TIME_NAME = "mCurrentTime";
    private static final String TOTAL_TIME_NAME = "mEndTime";
    private static final String PLAY_PAUSE_BUTTON_NAME = "mPauseButton";
    private static final String PROGRESS_BAR_NAME = "mProgress";

    public static final String NAME = ExtendedMediaController.class.getSimpleName();

    /**
     * Picks black icons when true and white icons when false.
     */
    private boolean isLightTheme;

    private TextView currentTime;
    private TextView totalTime;
    private ProgressBar progressBar;
    private ImageButton playPauseButton;
    private ImageButton closedCaptionButton;
    private ImageButton shareButton;
    private MediaRouteButton castButton;

    private ViewGroup buttonContainer;
    private ViewGroup progressContainer;

    private View emptyButton;

    public ExtendedMediaController(final Context context, final boolean useFastForward, final boolean isLightTheme) {
        super(context, useFastForward);

        this.isLightTheme = isLightTheme;
    }

    /**
     * The hooks run after the base class has already shown or hidden the controller.
     */
    @Override
    public void show() {
        super.show();

        onShow();
    }

    @Override
    public void hide() {
        super.hide();

        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Returning null is allowed: an invisible placeholder view then fills the slot so the row
     * layout keeps its spacing.
     */
    public abstract View applyEmptyButton();

    public void onEmptyButtonClick() {
    }

    public void onClosedCaptionClick() {
    }

    public void onShareClick() {
    }

    @Override
    public void setAnchorView(final View anchorView) {
        super.setAnchorView(anchorView);

        // The context must be an `Activity`, or this cast throws. A finishing or destroyed
        // activity returns early, before any rebuilding, and then `onSetAnchorView` is not called.
        final Activity activity = (Activity) getContext();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Each field is read in its own try, so one missing field nulls only its own view and
        // leaves the others unaffected.
        try {
            final Field pauseButton = MediaController.class.getDeclaredField(PLAY_PAUSE_BUTTON_NAME);
            pauseButton.setAccessible(true);
            playPauseButton = (ImageButton) pauseButton.get(this);
        } catch (final NoSuchFieldException | IllegalArgumentException | IllegalAccessException exception) {
            playPauseButton = null;
        }

        try {
            final Field progress = MediaController.class.getDeclaredField(PROGRESS_BAR_NAME);
            progress.setAccessible(true);
            progressBar = (ProgressBar) progress.get(this);
        } catch (final NoSuchFieldException | IllegalArgumentException | IllegalAccessException exception) {
            progressBar = null;
        }

        try {
            final Field currentTimeField = MediaController.class.getDeclaredField(CURRENT_TIME_NAME);
            currentTimeField.setAccessible(true);
            currentTime = (TextView) currentTimeField.get(this);
        } catch (final NoSuchFieldException | IllegalArgumentException | IllegalAccessException exception) {
            currentTime = null;
        }

        try {
            final Field totalTimeField = MediaController.class.getDeclaredField(TOTAL_TIME_NAME);
            totalTimeField.setAccessible(true);
            totalTime = (TextView) totalTimeField.get(this);
        } catch (final NoSuchFieldException | IllegalArgumentException | IllegalAccessException exception) {
            totalTime = null;
        }

        // The row is rebuilt only if the play/pause button was found and sits in a `ViewGroup`;
        // otherwise the stock layout is left as is.
        final ViewParent playButtonViewParent = playPauseButton != null ? playPauseButton.getParent() : null;
        if (playButtonViewParent != null && playButtonViewParent instanceof ViewGroup) {
            buttonContainer = (ViewGroup) playButtonViewParent;

            if (playPauseButton != null) {
                // Removes every stock view in the row, including play/pause, which is added back
                // below with its original params.
                buttonContainer.removeAllViews();

                final LinearLayout.LayoutParams playPauseButtonLayoutParams = (LinearLayout.LayoutParams) playPauseButton.getLayoutParams();

                // Ten density-independent pixels rounded up; for example, density 2.625 gives
                // 26.25, which becomes 27 px.
                final int padding = (int) Math.ceil(getResources().getDisplayMetrics().density * 10);

                /*
                 * Add closed caption button
                 * */
                closedCaptionButton = new ImageButton(activity);
                closedCaptionButton.setAdjustViewBounds(true);
                closedCaptionButton.setImageResource(isLightTheme ? R.drawable.ic_closed_caption_black : R.drawable.ic_closed_caption_white);
                closedCaptionButton.setBackground(null);
                closedCaptionButton.setPadding(padding, padding, padding, padding);
                closedCaptionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onClosedCaptionClick();
                    }
                });

                // The `MarginLayoutParams` copy keeps play's size and margins, while gravity and
                // weight are copied separately because that constructor does not carry them.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) playPauseButtonLayoutParams);
                layoutParams.gravity = playPauseButtonLayoutParams.gravity;
                layoutParams.weight = playPauseButtonLayoutParams.weight;

                buttonContainer.addView(closedCaptionButton, layoutParams);
                /*
                 * END of adding closed caption button
                 * */

                /*
                 * Add share button
                 * */
                shareButton = new ImageButton(activity);
                shareButton.setAdjustViewBounds(true);
                shareButton.setImageResource(isLightTheme ? R.drawable.ic_share_black : R.drawable.ic_share_white);
                shareButton.setBackground(null);
                shareButton.setPadding(padding, padding, padding, padding);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onShareClick();
                    }
                });

                layoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) playPauseButtonLayoutParams);
                layoutParams.gravity = playPauseButtonLayoutParams.gravity;
                layoutParams.weight = playPauseButtonLayoutParams.weight;

                buttonContainer.addView(shareButton, layoutParams);
                /*
                 * END of adding share button
                 * */

                buttonContainer.addView(playPauseButton, playPauseButtonLayoutParams);

                castButton = new MediaRouteButton(new ContextThemeWrapper(activity, isLightTheme ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light));
                castButton = new MediaRouteButton(activity);
                castButton.setPadding(padding, padding, padding, padding);

                layoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) playPauseButtonLayoutParams);
                layoutParams.gravity = playPauseButtonLayoutParams.gravity;
                layoutParams.weight = playPauseButtonLayoutParams.weight;

                buttonContainer.addView(castButton, layoutParams);

                /*
                 * Add empty button
                 * */
                layoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) playPauseButtonLayoutParams);
                layoutParams.gravity = playPauseButtonLayoutParams.gravity;
                layoutParams.weight = playPauseButtonLayoutParams.weight;

                emptyButton = applyEmptyButton();
                // Visibility is decided from the subclass's answer before a placeholder replaces a
                // null.
                final int emptyButtonVisibility = emptyButton != null ? View.VISIBLE : View.INVISIBLE;

                if (emptyButton == null) {
                    emptyButton = new View(activity);
                }

                // A view that already has a parent cannot be added again, for example when
                // `setAnchorView` runs twice and the subclass returns the same view, so it is
                // detached first.
                final ViewParent emptyButtonViewParent = emptyButton.getParent();
                if (emptyButtonViewParent != null && emptyButtonViewParent instanceof ViewGroup) {
                    ((ViewGroup) emptyButtonViewParent).removeView(emptyButton);
                }

                emptyButton.setVisibility(emptyButtonVisibility);
                emptyButton.setPadding(padding, padding, padding, padding);
                // This replaces any click listener the subclass set on the returned view; clicks
                // reach `onEmptyButtonClick` instead.
                emptyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onEmptyButtonClick();
                    }
                });

                buttonContainer.addView(emptyButton, layoutParams);
                /*
                 * END of empty button
                 * */
            }
        }

        // The progress container is set only when the reflected progress bar has a `ViewGroup`
        // parent; otherwise it keeps its earlier value.
        final ViewParent progressBarViewParent = progressBar != null ? progressBar.getParent() : null;
        if (progressBarViewParent != null && progressBarViewParent instanceof ViewGroup) {
            progressContainer = (ViewGroup) progressBarViewParent;
        }

        // The hook runs last, once every button and container has been assigned.
        onSetAnchorView();
    }

    public void onSetAnchorView() {
    }

    public ViewGroup getButtonContainer() {
        return buttonContainer;
    }

    public ImageButton getPlayPauseButton() {
        return playPauseButton;
    }

    public ImageButton getClosedCaptionButton() {
        return closedCaptionButton;
    }

    public ImageButton getShareButton() {
        return shareButton;
    }

    public MediaRouteButton getCastButton() {
        return castButton;
    }

    public ViewGroup getProgressContainer() {
        return progressContainer;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getCurrentTime() {
        return currentTime;
    }

    public TextView getTotalTime() {
        return totalTime;
    }
}
