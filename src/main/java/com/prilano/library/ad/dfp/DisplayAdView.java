/*
 * Hosts one Google Publisher ad in a vertical layout, optionally with a one-line title above or
 * below it. Callers first call prepare with an ad unit id and a consumer that fills in the
 * properties, then call load. Load tears down any earlier ad, builds a new PublisherAdView and
 * title, and sends a request that merges global and per-view targeting. A private listener
 * forwards the ad callbacks it overrides to the caller's listener and runs a Moat web tracker from
 * the ad's load until close, failure or destroy. While the properties disable touch, every touch
 * event is blocked.
 */
package com.prilano.library.ad.dfp;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.moat.analytics.mobile.rog.MoatFactory;
import com.moat.analytics.mobile.rog.WebAdTracker;
import com.prilano.library.ad.AdsManager;
import com.prilano.library.ad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java9.util.Optional;
import java9.util.function.Consumer;

public class DisplayAdView extends LinearLayout implements AdView {
    public final static String NAME = DisplayAdView.class.getSimpleName();

    /**
     * Created anew on every load by setAd and set to null by destroy, so it is null before the
     * first load and after destroy.
     */
    private PublisherAdView publisherAdView;
    // The listener of the current ad, which owns its tracker.
    private PrivateAdListener privateAdListener;
    /**
     * Starts as the empty instance, whose blank ad id makes load throw until prepare replaces it.
     */
    private DisplayAdViewProperties displayAdViewProperties = DisplayAdViewProperties.empty();
    /**
     * True from the moment a request is sent, not when an ad arrives; prepare and destroy reset it
     * to false.
     */
    private boolean isLoaded;

    public DisplayAdView(Context context) {
        this(context, null, 0);
    }

    public DisplayAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Vertical orientation lets the title sit above or below the ad purely by child order, which
     * setTitle relies on.
     */
    public DisplayAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Replaces the properties with a fresh set for adId and lets the consumer fill them; if the
     * consumer adds no sizes, one full-screen size taken from the screen is used. An ad that is
     * already shown is left alone, so load must follow for the new settings to take effect. An
     * empty adId leaves the properties empty, and load will then throw.
     */
    public void prepare(final String adId, final Consumer<DisplayAdViewProperties> displayAdViewPropertiesConsumer) {
        isLoaded = false;
        this.displayAdViewProperties = new DisplayAdViewProperties(adId);
        displayAdViewPropertiesConsumer.accept(displayAdViewProperties);

        if (displayAdViewProperties.getAdSizes().isEmpty()) {
            for (AdSize adSize : getFullScreenAdSizes()) {
                displayAdViewProperties.addSize(adSize.getWidth(), adSize.getHeight());
            }
        }
    }

    @Override
    public void load() throws RuntimeException {
        // Refuses to load while the ad id is blank, which is the state before prepare has run.
        if (displayAdViewProperties.isEmpty()) {
            throw new RuntimeException("Call 'setup()' before using this method");
        }

        // Destroying first releases the previous ad view and its tracker and clears all children,
        // so repeated loads never stack views.
        destroy();
        final RequestProperties requestProperties = displayAdViewProperties.getRequestProperties();
        // setAd must run before setTitle, which reads the ad view's layout params and reorders the
        // ad against the title.
        setAd();
        setTitle();
        requestLayout();
        invalidate();

        if (publisherAdView == null) {
            return;
        }

        final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, requestProperties.getAdMobNetworkKeyValues());
        builder.setLocation(requestProperties.getLocation());
        builder.setGender(requestProperties.getGender());
        builder.setBirthday(requestProperties.getBirthday());

        // Global targeting from the setup parameters is copied first and then overlaid by this
        // view's entries, so a key present in both takes the per-view value; e.g. global
        // {section=home} with per-view {section=sport} sends section=sport.
        final Map<String, String> customTargeting = new HashMap<>(AdsManager.getSetupParameters().getCustomTargetingKeyValues());
        customTargeting.putAll(displayAdViewProperties.getCustomTargeting());

        for (final String key : customTargeting.keySet()) {
            builder.addCustomTargeting(key, customTargeting.get(key));
        }

        for (final String keyword : requestProperties.getKeywords()) {
            builder.addKeyword(keyword);
        }

        for (final String testDeviceId : requestProperties.getTestDevices()) {
            builder.addTestDevice(testDeviceId);
        }

        // Set before loadAd, so isLoaded reports that a request was issued even if it later fails.
        isLoaded = true;
        publisherAdView.loadAd(builder.build());
        ((LinearLayout.LayoutParams) publisherAdView.getLayoutParams()).gravity = Gravity.CENTER;
    }

    @Override
    public void destroy() {
        // The listener and ad view are null-checked, so destroy also works before the first load.
        isLoaded = false;
        // The old ad and its tracker are released, not only taken off the screen.
        if (privateAdListener != null) privateAdListener.webAdTracker.ifPresent(WebAdTracker::stopTracking);
        if (publisherAdView != null) publisherAdView.destroy();
        // Also removes the title, so getTitle returns null until the next load adds one.
        removeAllViews();
        publisherAdView = null;
    }

    public DisplayAdViewProperties getDisplayAdViewProperties() {
        return displayAdViewProperties;
    }

    /**
     * Returning true while touch is disabled keeps every event away from the ad view, so it cannot
     * be clicked; with touch enabled, children receive events as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // intercept touch events when touch is disabled
        return !displayAdViewProperties.isTouchEnabled();
    }

    /**
     * Works with the interception above: intercepted events arrive here and are consumed, so they
     * don't pass up to parent views either.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // consume touch events when touch is disabled
        return !displayAdViewProperties.isTouchEnabled();
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    public PublisherAdView getPublisherAdView() {
        return publisherAdView;
    }

    /**
     * Finds the title by type, returning the first TextView child, or null when setTitle added
     * none (empty title, INVISIBLE alignment, or no load yet).
     */
    public TextView getTitle() {
        for (int i = 0, j = getChildCount(); i < j; i++) {
            final View child = getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * The ad wraps its content and gets every requested size as an array; a new listener is made
     * per ad view, so its tracker belongs to this ad only.
     */
    private void setAd() {
        publisherAdView = new PublisherAdView(getContext());
        addView(publisherAdView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        publisherAdView.setAdSizes(displayAdViewProperties.getAdSizes().toArray(new AdSize[displayAdViewProperties.getAdSizes().size()]));
        publisherAdView.setAdUnitId(displayAdViewProperties.getAdId());
        privateAdListener = new PrivateAdListener(this);
        publisherAdView.setAdListener(privateAdListener);
        publisherAdView.setAppEventListener(displayAdViewProperties.getAppEventListener());
    }

    /**
     * Adds a title only when the text is non-empty, the alignment is not INVISIBLE and an ad view
     * exists. Text size and margins come from dimension resources, and the flip margin separates
     * the ad from the title on the side where the title sits.
     */
    private void setTitle() {
        if (!TextUtils.isEmpty(displayAdViewProperties.getTitle()) &&
            displayAdViewProperties.getTitleAlign() != Align.INVISIBLE &&
            publisherAdView != null) {
            final TextView title = new TextView(getContext());
            title.setId(android.R.id.title);
            title.setMaxLines(1);
            title.setText(displayAdViewProperties.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.ad_title_text_size));
            addView(title, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            final LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) publisherAdView.getLayoutParams();
            final int titleMargins = getContext().getResources().getDimensionPixelSize(R.dimen.ad_box_flip_margin);

            titleParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.ad_title_vertical_margin);
            titleParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.ad_title_vertical_margin);

            // The title was added after the ad, so for TOP cases bringToFront moves the ad to the
            // end of the child list, which puts the title first in the vertical layout; BOTTOM
            // cases keep the added order, title after ad. In a vertical layout only the horizontal
            // part of the title's gravity takes effect.
            switch (displayAdViewProperties.getTitleAlign()) {
                case TOP_LEFT:
                    titleParams.gravity = Gravity.START | Gravity.TOP;
                    adParams.bottomMargin = titleMargins;
                    publisherAdView.bringToFront();
                    break;

                case TOP_RIGHT:
                    titleParams.gravity = Gravity.END | Gravity.TOP;
                    adParams.bottomMargin = titleMargins;
                    publisherAdView.bringToFront();
                    break;

                case TOP_CENTER:
                    titleParams.gravity = Gravity.CENTER_HORIZONTAL;
                    adParams.bottomMargin = titleMargins;
                    publisherAdView.bringToFront();
                    break;

                case BOTTOM_RIGHT:
                    titleParams.gravity = Gravity.END | Gravity.BOTTOM;
                    adParams.topMargin = titleMargins;
                    break;

                case BOTTOM_LEFT:
                    titleParams.gravity = Gravity.START | Gravity.BOTTOM;
                    adParams.topMargin = titleMargins;
                    break;

                case BOTTOM_CENTER:
                    titleParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    adParams.topMargin = titleMargins;
                    break;
            }

            title.requestLayout();
            title.invalidate();
        }
    }

    /**
     * Converts dp to pixels with the system density, rounding half up; e.g. 10 dp at density 2.625
     * gives 26.25 + 0.5 = 26.75, truncated to 26. Returns 0 when no display metrics are available.
     */
    private int dipsToPixels(final int dips) {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return displayMetrics != null ? (int) ((dips * displayMetrics.density) + 0.5f) : 0;
    }

    /**
     * Picks one full-screen size in dp from the system display: portrait screens of at least
     * 768x1024 dp get 768x1024, other portrait screens 320x480, and landscape uses the swapped
     * pairs. E.g. 1080x1920 px at density 3 is 360x640 dp, portrait and below tablet size, so
     * 320x480 is chosen. A square screen takes the landscape branch. Without metrics the list
     * stays empty, and prepare then adds no size.
     */
    private List<AdSize> getFullScreenAdSizes() {
        final List<AdSize> adSizes = new ArrayList<>();
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        if (displayMetrics == null) {
            return adSizes;
        }

        final int width = (int) ((displayMetrics.widthPixels / displayMetrics.density) + 0.5f);
        final int height = (int) ((displayMetrics.heightPixels / displayMetrics.density) + 0.5f);

        // compare for portrait or landscape
        if (width < height) {
            // portrait mode
            if (width >= 768 && height >= 1024) {
                // tablet
                adSizes.add(new AdSize(768, 1024));
            } else {
                // phone
                adSizes.add(new AdSize(320, 480));
            }
        } else {
            // landscape mode
            if (width >= 1024 && height >= 768) {
                // tablet
                adSizes.add(new AdSize(1024, 768));
            } else {
                // phone
                adSizes.add(new AdSize(480, 320));
            }
        }

        return adSizes;
    }

    /**
     * Static nested class with an explicit reference to its view instead of an implicit outer
     * instance. Each overridden callback first forwards to the listener in the view's current
     * properties, looked up at call time, when one is set.
     */
    private final static class PrivateAdListener extends AdListener {
        private DisplayAdView displayAdView;

        /**
         * Empty until the first onAdLoaded; close, failure and destroy stop the tracker but leave
         * it in this field.
         */
        private Optional<WebAdTracker> webAdTracker = Optional.empty();

        private PrivateAdListener(final DisplayAdView displayAdView) {
            this.displayAdView = displayAdView;
        }

        @Override
        public void onAdLoaded() {
            Optional.ofNullable(displayAdView.getDisplayAdViewProperties().getAdListener()).ifPresent(AdListener::onAdLoaded);

            // Skipped when destroy has cleared the view's ad view, so no tracker is created for a
            // removed ad.
            Optional.ofNullable(displayAdView.getPublisherAdView())
                    .ifPresent(view -> {
                        // Each onAdLoaded stops the earlier tracker and replaces it with a
                        // new one.
                        webAdTracker.ifPresent(WebAdTracker::stopTracking);
                        webAdTracker = Optional.of(MoatFactory.create().createWebAdTracker(view));
                        webAdTracker.ifPresent(WebAdTracker::startTracking);
                    });
        }

        @Override
        public void onAdClosed() {
            Optional.ofNullable(displayAdView.getDisplayAdViewProperties().getAdListener()).ifPresent(AdListener::onAdClosed);
            // Stops the tracker after forwarding; the stopped tracker is kept until the next
            // onAdLoaded replaces it.
            webAdTracker.ifPresent(WebAdTracker::stopTracking);
        }

        @Override
        public void onAdFailedToLoad(final int errorCode) {
            Optional.ofNullable(displayAdView.getDisplayAdViewProperties().getAdListener()).ifPresent(adListener -> adListener.onAdFailedToLoad(errorCode));
            webAdTracker.ifPresent(WebAdTracker::stopTracking);
        }

        @Override
        public void onAdOpened() {
            Optional.ofNullable(displayAdView.getDisplayAdViewProperties().getAdListener()).ifPresent(AdListener::onAdOpened);
        }

        @Override
        public void onAdClicked() {
            Optional.ofNullable(displayAdView.getDisplayAdViewProperties().getAdListener()).ifPresent(AdListener::onAdClicked);
        }

        @Override
        public void onAdImpression() {
            Optional.ofNullable(displayAdView.getDisplayAdViewProperties().getAdListener()).ifPresent(AdListener::onAdImpression);
        }

        @Override
        public void onAdLeftApplication() {
            Optional.ofNullable(displayAdView.getDisplayAdViewProperties().getAdListener()).ifPresent(AdListener::onAdLeftApplication);
        }
    }
}
