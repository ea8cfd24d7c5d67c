/*
 * Extends the Brightcove media controller with optional share and cast buttons, ad cue point
 * markers on the seek bar, and the ability to remove stock controls. A `Builder` collects the
 * options and `build` passes them to the private constructor. The constructor inflates the chosen
 * layout through the superclass and looks up the stock views by id. It inserts the extra buttons
 * just after rewind, registers an `adsManagerLoaded` listener for markers, and finally detaches
 * any controls the builder asked to hide. The found views are exposed as public final fields.
 */
package com.prilano.library.video.brightcove;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.mediarouter.app.MediaRouteButton;

import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.prilano.library.video.R;

import java.util.ArrayList;
import java.util.List;

import java9.util.Optional;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ExtendedBrightcoveMediaController extends BrightcoveMediaController {

    // Simple class name, usable as a tag or key by callers.
    public static final String NAME = ExtendedBrightcoveMediaController.class.getSimpleName();

    // Public references to the stock control-bar views, resolved once in the constructor; `share`
    // and `cast` stay null when their builder option was not set.
    public final Button play;
    public final Button rewind;
    public final TextView currentTime;
    public final TextView endTime;
    public final BrightcoveSeekBar seekBar;
    public final ViewGroup topContainer;
    public final Button live;
    public final Button captions;
    public final Button fullScreen;
    public final ViewGroup bottomContainer;
    public final ImageButton share;
    public final MediaRouteButton cast;

    @SuppressWarnings("FieldCanBeLocal")
    public static final class Builder {
        private final BaseVideoView baseVideoView;
        private final int layoutId;

        private boolean hideFullScreen;
        private boolean hideRewind;
        private boolean hideSeekBar;
        private boolean hideCurrentTime;
        private boolean hideEndTime;
        /**
         * Only the alignment flag starts as true; every hide flag and the cast flag start false.
         */
        private boolean alignBottom = true;

        private int adMarkersColor;
        private float adMarkersWidth;
        private int adMarkersHeight;
        private final List<Float> adMarkers;
        private View.OnClickListener shareOnClickListener;

        private boolean withCast;
        private int castRemoteIndicatorDrawableId;

        public Builder(final BaseVideoView baseVideoView, final int layoutId) {
            this.baseVideoView = baseVideoView;
            // A zero or negative id falls back to the library's default controller layout.
            this.layoutId = layoutId <= 0 ? R.layout.extendedbrightcovemediacontroller_ : layoutId;

            this.adMarkers = new ArrayList<>();
        }

        public Builder hideFullScreen() {
            this.hideFullScreen = true;
            return this;
        }

        public Builder hideRewind() {
            this.hideRewind = true;
            return this;
        }

        public Builder hideSeekBar() {
            this.hideSeekBar = true;
            return this;
        }

        public Builder hideCurrentTime() {
            this.hideCurrentTime = true;
            return this;
        }

        public Builder hideEndTime() {
            this.hideEndTime = true;
            return this;
        }

        /**
         * Markers are drawn only if both `markerWidth` and `markerHeight` are above zero; for
         * example, width `2f` with height `0` registers no listener at all.
         */
        public Builder showAdMarkers(@ColorInt final int markersColor, final float markerWidth, final int markerHeight) {
            this.adMarkersColor = markersColor;
            this.adMarkersWidth = markerWidth;
            this.adMarkersHeight = markerHeight;
            return this;
        }

        public Builder withShareButton(final View.OnClickListener shareOnClickListener) {
            this.shareOnClickListener = shareOnClickListener;
            return this;
        }

        /**
         * An id of zero or less keeps the default remote indicator drawable on the cast button.
         */
        public Builder withCastButton(final int castRemoteIndicatorDrawableId) {
            this.withCast = true;
            this.castRemoteIndicatorDrawableId = castRemoteIndicatorDrawableId;
            return this;
        }

        public Builder alignBottom(final boolean alignBottom) {
            this.alignBottom = alignBottom;
            return this;
        }

        public ExtendedBrightcoveMediaController build() {
            return new ExtendedBrightcoveMediaController(this);
        }
    }

    // Every view lookup below assumes the layout contains these ids; a missing id leaves a null
    // that fails at the first `getParent` call.
    private ExtendedBrightcoveMediaController(final Builder builder) {
        super(builder.baseVideoView, builder.layoutId);

        final BrightcoveControlBar brightcoveControlBar = getBrightcoveControlBar();
        // Drop the controller's default configuration-change handling
        removeListener("configurationChanged");

        play = brightcoveControlBar.findViewById(R.id.play);
        rewind = brightcoveControlBar.findViewById(R.id.rewind);
        currentTime = brightcoveControlBar.findViewById(R.id.current_time);
        endTime = brightcoveControlBar.findViewById(R.id.end_time);

        seekBar = brightcoveControlBar.findViewById(R.id.seek_bar);
        // Captured before any hiding, so `topContainer` still refers to the seek bar's original
        // parent even if `hideSeekBar` later removes the bar.
        topContainer = (ViewGroup) seekBar.getParent();

        live = brightcoveControlBar.findViewById(R.id.live);
        captions = brightcoveControlBar.findViewById(R.id.captions);
        fullScreen = brightcoveControlBar.findViewById(R.id.full_screen);

        brightcoveControlBar.setAlign(builder.alignBottom);
        bottomContainer = (ViewGroup) live.getParent();

        /**
         *
         * Start adding share and cast buttons
         * */
        final Context context = brightcoveControlBar.getContext();
        // Share and cast are inserted into the same row as play, and copy play's margins.
        final ViewGroup buttonsContainer = (ViewGroup) play.getParent();
        final ViewGroup.MarginLayoutParams defaultLayoutParams = (ViewGroup.MarginLayoutParams) play.getLayoutParams();

        // Computed once, before anything is inserted, so share and cast both land at the same
        // index. For example, with rewind at 1 the index is 2; share goes to 2, then cast goes to
        // 2 and pushes share to 3, so cast ends up before share.
        final int controlStartIndex = buttonsContainer.indexOfChild(rewind) + 1;

        // SHARE BUTTON
        if (builder.shareOnClickListener != null) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(defaultLayoutParams);
            // Height is forced to fill the row so the image scales inside it with `CENTER_INSIDE`.
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            share = new ImageButton(context);
            share.setBackground(null);
            share.setImageResource(R.drawable.ic_share_white);
            share.setAdjustViewBounds(true);
            share.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            share.setOnClickListener(builder.shareOnClickListener);

            buttonsContainer.addView(share, controlStartIndex, layoutParams);
        } else {
            share = null;
        }

        // IMA
        if (builder.adMarkersWidth > 0f && builder.adMarkersHeight > 0) {
            // The chain drops the event silently if it is null, has no properties, or its
            // `adsManager` entry is not an `AdsManager`. Marker colour and size are re-applied
            // each time ads load.
            addListener("adsManagerLoaded", event -> Optional.ofNullable(event).map(e -> e.properties).map(properties -> properties.get("adsManager")).filter(AdsManager.class::isInstance).map(AdsManager.class::cast).map(AdsManager::getAdCuePoints).ifPresent(adCuePoints -> {
                seekBar.setMarkerColor(builder.adMarkersColor);
                seekBar.setMarkerWidth(builder.adMarkersWidth);
                seekBar.setMarkerHeight(builder.adMarkersHeight);

                for (final Float adMarker : adCuePoints) {
                    Optional.ofNullable(adMarker).ifPresent(marker -> {
                        // a negative cue point marks the post-roll, placed at the end of the bar
                        final int position = marker < 0f ? seekBar.getMax() : (int) (marker * 1000);
                        seekBar.addMarker(position);
                    });
                }
            }));
        }

        // CAST BUTTON
        if (builder.withCast) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(defaultLayoutParams);
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            cast = (MediaRouteButton) LayoutInflater.from(context).inflate(R.layout.mediaroutebutton, buttonsContainer, false);
            // The cast button starts hidden; this constructor never makes it visible.
            cast.setVisibility(View.GONE);

            buttonsContainer.addView(cast, controlStartIndex, layoutParams);

            // The custom indicator is set only for a positive id and when resources are available.
            if (builder.castRemoteIndicatorDrawableId > 0 && context.getResources() != null) {
                cast.setRemoteIndicatorDrawable(context.getResources().getDrawable(builder.castRemoteIndicatorDrawableId));
            }
        } else {
            cast = null;
        }
        /**
         *
         * END of share and cast buttons
         * */

        if (builder.hideFullScreen) {
            final ViewGroup parent = (ViewGroup) fullScreen.getParent();
            parent.removeView(fullScreen);
        }

        if (builder.hideRewind) {
            final ViewGroup parent = (ViewGroup) rewind.getParent();
            parent.removeView(rewind);
        }

        // The seek bar is detached but still referenced, so the marker listener above keeps
        // styling a view that is no longer shown.
        if (builder.hideSeekBar) {
            final ViewGroup parent = (ViewGroup) seekBar.getParent();
            parent.removeView(seekBar);
        }

        if (builder.hideCurrentTime) {
            final ViewGroup parent = (ViewGroup) currentTime.getParent();
            parent.removeView(currentTime);
        }

        if (builder.hideEndTime) {
            final ViewGroup parent = (ViewGroup) endTime.getParent();
            parent.removeView(endTime);
        }
    }
}
