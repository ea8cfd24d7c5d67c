/*
 * Shows a Google native ad inside a RelativeLayout, as either an app-install or a content ad, and
 * places the ad attribution and AdChoices badges around it. A caller runs prepare() to set the ad
 * unit id and properties, then load(). load() clears any earlier ad, inflates a hidden layout for
 * each format whose properties are set, registers one callback per format on a single AdLoader and
 * sends the request. The callback for the format that arrives fills its layout from the ad, drops
 * the other format's layout, inflates the badges and shows the result. A private listener passes
 * ad events on to the application's listener and runs a display tracker from a successful load
 * until close, failure, reload or destroy().
 */
package com.prilano.library.ad.dfp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.moat.analytics.mobile.rog.MoatFactory;
import com.moat.analytics.mobile.rog.NativeDisplayTracker;
import com.prilano.library.ad.R;

import java.util.List;
import java.util.Map;

import java9.util.Optional;
import java9.util.function.Consumer;

public class NativeAdView extends RelativeLayout implements AdView {

  /**
   * Field initialisers run after the super constructor, so getContext() already returns the
   * constructor's context here; both per-format inflation methods use it.
   */
  private final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

  /**
   * Hidden app-install layout, added by load() when its properties are set; destroyed and nulled
   * when a content ad is bound instead.
   */
  protected NativeAppInstallAdView nativeAppInstallAdView;

  /**
   * Hidden content layout, added by load() when its properties are set; destroyed and nulled when
   * an app-install ad is bound instead.
   */
  protected NativeContentAdView nativeContentAdView;

  /**
   * Found in the badge layout that setAdAttributionAndAdChoices() inflates once an ad has arrived.
   */
  protected ImageView adAttribution;

  protected ImageView adChoices;

  protected AdLoader adLoader;

  /**
   * Starts as an empty instance, so load() before prepare() throws. Each prepare() call replaces
   * it, and the ad callbacks read it when they fire, not when load() ran.
   */
  private NativeAdViewProperties nativeAdViewProperties;

  /**
   * Set once load() has sent a request, not when an ad has arrived; clear() resets it.
   */
  private boolean isLoaded;

  // The listener of the current load, which owns its tracker.
  private PrivateAdListener privateAdListener;

  public NativeAdView(final Context context) {
    this(context, null);
  }

  public NativeAdView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Every constructor ends here with empty properties, so load() fails until prepare() has run.
   */
  public NativeAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.nativeAdViewProperties = NativeAdViewProperties.empty();
  }

  /**
   * @param adId    Ad unit id.
   * @param builder Init the {@link NativeAdViewProperties} with the required values.
   */
  public void prepare(final String adId, final Consumer<NativeAdViewProperties> builder) {
    // Earlier properties, including listeners and format settings, are discarded; the consumer
    // then fills the fresh instance and must set every format that should load.
    this.nativeAdViewProperties = new NativeAdViewProperties(adId);
    builder.accept(nativeAdViewProperties);
  }

  @Override
  public void destroy() {
    // Stops the tracker and destroys the ad views before detaching, so the detached view keeps no
    // live ad.
    clear();
    // This view also removes itself from its parent if it has one.
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
  }

  /**
   * Returns the view to its pre-load state: not loaded, tracker stopped, both ad views destroyed
   * and every child removed.
   */
  private void clear() {
    isLoaded = false;
    if (privateAdListener != null) {
      // A tracker exists only after a successful load, so the Optional may still be empty here.
      privateAdListener.nativeDisplayTracker.ifPresent(NativeDisplayTracker::stopTracking);
    }
    if (nativeAppInstallAdView != null) {
      nativeAppInstallAdView.destroy();
    }
    if (nativeContentAdView != null) {
      nativeContentAdView.destroy();
    }
    // Drops the inflated ad layouts and badges.
    removeAllViews();
  }

  @Override
  public void load() throws IllegalArgumentException {
    // Empty properties mean prepare() has not run; in that case nothing is cleared or requested.
    if (nativeAdViewProperties.isEmpty()) {
      throw new IllegalArgumentException("Call 'setup()' before using this method");
    }

    // Clears views from any previous load so that each load starts from an empty layout, in the
    // same container.
    clear();

    // The align enum is mapped to NativeAdOptions' AdChoices placements (top right by default).
    AdLoader.Builder builder =
            new AdLoader.Builder(getContext(), nativeAdViewProperties.getAdId())
                    .withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    .setAdChoicesPlacement(adChoicesPlacement(nativeAdViewProperties.getAdChoicesAlign()))
                                    .build());

    // A new listener for each load; the field keeps it so that clear() can later stop its tracker.
    privateAdListener = new PrivateAdListener(this);
    builder = builder.withAdListener(privateAdListener);

    // Both formats register on the same builder and the response decides which callback fires. A
    // format with empty properties is skipped, so if both are empty the loader has no format
    // callback.
    setNativeAppInstallAdView(builder);

    setNativeContentAdView(builder);

    adLoader = builder.build();

    if (adLoader != null) {
      // The hidden format layouts were just added, so this view is asked to measure and draw
      // again.
      requestLayout();
      invalidate();

      final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      final RequestProperties requestProperties = nativeAdViewProperties.getRequestProperties();
      // AdMob key-values go as network extras for the AdMob adapter; location, gender and birthday
      // are passed from the request properties as they are.
      adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class,
              requestProperties.getAdMobNetworkKeyValues());
      adRequestBuilder.setLocation(requestProperties.getLocation());
      adRequestBuilder.setGender(requestProperties.getGender());
      adRequestBuilder.setBirthday(requestProperties.getBirthday());
      // Keywords and test devices are added one at a time, so an empty list adds none.
      for (final String keyword : requestProperties.getKeywords()) {
        adRequestBuilder.addKeyword(keyword);
      }
      for (final String testDevice : requestProperties.getTestDevices()) {
        adRequestBuilder.addTestDevice(testDevice);
      }

      // The request is asynchronous: results arrive later through the format callbacks and
      // PrivateAdListener.
      adLoader.loadAd(adRequestBuilder.build());

      isLoaded = true;
    }
  }

  /**
   * Maps the adChoices alignment to the loader's placement constant. A value without its own case,
   * such as TOP_RIGHT or INVISIBLE, gives top right. For example, INVISIBLE hides the local badge
   * view but still requests top-right placement.
   */
  private static int adChoicesPlacement(final Align align) {
    switch (align) {
      case TOP_LEFT:
        return NativeAdOptions.ADCHOICES_TOP_LEFT;
      case BOTTOM_RIGHT:
        return NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
      case BOTTOM_LEFT:
        return NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
      default:
        return NativeAdOptions.ADCHOICES_TOP_RIGHT;
    }
  }

  /**
   * Get the {@link NativeAdViewProperties} of the current {@link NativeAdView}.
   *
   * @return A valid {@link NativeAdViewProperties} instance or a empty {@link NativeAdViewProperties}
   * instance.
   */
  public NativeAdViewProperties getNativeAdViewProperties() {
    // Returns the instance that prepare() filled, so changes made through it also reach callbacks
    // that have not fired yet.
    return nativeAdViewProperties;
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
    // With touch disabled, returning true takes every gesture away from the child ad views, so
    // their clicks never fire; with touch enabled, the children receive events as usual.
    return !nativeAdViewProperties.isTouchEnabled();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent motionEvent) {
    // When touch is disabled, the intercepted events are consumed here instead of passing to the
    // parent; otherwise they are reported as unhandled.
    return !nativeAdViewProperties.isTouchEnabled();
  }

  @Override
  public boolean isLoaded() {
    return isLoaded;
  }

  /**
   * Runs from a format callback after the chosen layout is bound. Inflates the badge layout into
   * this view, pins each badge to a corner and anchors the ad layout above or below it.
   */
  private void setAdAttributionAndAdChoices() {
    final LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
    // attachToRoot is true, so the badges become direct children and use RelativeLayout params
    // next to the ad layout.
    layoutInflater.inflate(R.layout.dfp_nativeadview_, this, true);

    adAttribution = findViewById(R.id.adAttribution);
    adAttribution.setVisibility(VISIBLE);
    final RelativeLayout.LayoutParams adAttributionParams
            = (LayoutParams) adAttribution.getLayoutParams();

    adChoices = findViewById(R.id.adChoices);
    adChoices.setVisibility(VISIBLE);
    final RelativeLayout.LayoutParams adChoiceParams
            = (LayoutParams) adChoices.getLayoutParams();

    RelativeLayout.LayoutParams nativeAppInstallAdViewParams = null;
    RelativeLayout.LayoutParams nativeContentAdViewParams = null;
    if (nativeAppInstallAdView != null) {
      nativeAppInstallAdViewParams = (RelativeLayout.LayoutParams) nativeAppInstallAdView.getLayoutParams();
    }
    if (nativeContentAdView != null) {
      nativeContentAdViewParams = (RelativeLayout.LayoutParams) nativeContentAdView.getLayoutParams();
    }
    // Old vertical anchors are removed first, so only the rules for the current alignments remain.
    if (nativeAppInstallAdViewParams != null) {
      nativeAppInstallAdViewParams.removeRule(RelativeLayout.ABOVE);
      nativeAppInstallAdViewParams.removeRule(RelativeLayout.BELOW);
    }
    if (nativeContentAdViewParams != null) {
      nativeContentAdViewParams.removeRule(RelativeLayout.ABOVE);
      nativeContentAdViewParams.removeRule(RelativeLayout.BELOW);
    }

    // Set adAttribution alignment
    switch (nativeAdViewProperties.getAdAttributionAlign()) {
      case TOP_LEFT:
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.BELOW, R.id.adAttribution);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.BELOW, R.id.adAttribution);
        }
        break;
      case TOP_RIGHT:
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.BELOW, R.id.adAttribution);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.BELOW, R.id.adAttribution);
        }
        break;
      case BOTTOM_RIGHT:
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adAttribution);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adAttribution);
        }
        break;
      case BOTTOM_LEFT:
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adAttributionParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adAttribution);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adAttribution);
        }
        break;
      case INVISIBLE:
        adAttribution.setVisibility(GONE);
        break;
      default:
        break;
    }

    // Set adChoices alignment
    switch (nativeAdViewProperties.getAdChoicesAlign()) {
      case TOP_LEFT:
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.BELOW, R.id.adChoices);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.BELOW, R.id.adChoices);
        }
        break;
      case TOP_RIGHT:
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.BELOW, R.id.adChoices);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.BELOW, R.id.adChoices);
        }
        break;
      case BOTTOM_RIGHT:
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adChoices);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adChoices);
        }
        break;
      case BOTTOM_LEFT:
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        if (nativeAppInstallAdViewParams != null) {
          nativeAppInstallAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adChoices);
        }
        if (nativeContentAdViewParams != null) {
          nativeContentAdViewParams.addRule(RelativeLayout.ABOVE, R.id.adChoices);
        }
        break;
      case INVISIBLE:
        adChoices.setVisibility(GONE);
        break;
      default:
        break;
    }
  }


  /**
   * Inflates the app-install layout without attaching it, so the layout root must be a
   * NativeAppInstallAdView or the cast fails. It is then added hidden, and the callback that binds
   * it is registered.
   */
  private void setNativeAppInstallAdView(final AdLoader.Builder builder) {
    final NativeAppInstallAdViewProperties nativeAppInstallAdViewProperties
            = nativeAdViewProperties.getNativeAppInstallAdViewProperties();
    // Without properties this format is not requested and no layout is added.
    if (nativeAppInstallAdViewProperties.isEmpty()) {
      return;
    }

    this.nativeAppInstallAdView
            = (NativeAppInstallAdView) layoutInflater.inflate(nativeAppInstallAdViewProperties.getLayoutId(), this, false);

    if (this.nativeAppInstallAdView == null) {
      return;
    }

    // Stays GONE until an ad of this format is bound, so an unfilled layout is never shown.
    this.nativeAppInstallAdView.setVisibility(GONE);
    this.addView(nativeAppInstallAdView,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    final RelativeLayout.LayoutParams nativeAppInstallAdViewParams =
            (LayoutParams) nativeAppInstallAdView.getLayoutParams();
    // Centred in this view; setAdAttributionAndAdChoices() later adds the vertical anchor to a
    // badge.
    nativeAppInstallAdViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    // A badge on the top edge sets the top margin to zero and one on the bottom edge sets the
    // bottom margin to zero; INVISIBLE and other values keep the margins from the layout.
    switch (nativeAdViewProperties.getAdAttributionAlign()) {
      case TOP_LEFT:
      case TOP_RIGHT:
        nativeAppInstallAdViewParams.topMargin = 0;
        break;
      case BOTTOM_RIGHT:
      case BOTTOM_LEFT:
        nativeAppInstallAdViewParams.bottomMargin = 0;
        break;
      default:
        break;
    }

    switch (nativeAdViewProperties.getAdChoicesAlign()) {
      case TOP_LEFT:
      case TOP_RIGHT:
        nativeAppInstallAdViewParams.topMargin = 0;
        break;
      case BOTTOM_RIGHT:
      case BOTTOM_LEFT:
        nativeAppInstallAdViewParams.bottomMargin = 0;
        break;
      default:
        break;
    }

    // Fires when the response is an app-install ad. The properties are read again at this point,
    // and binding is skipped if they have been emptied or the view is gone.
    builder.forAppInstallAd(installAd -> {
      final NativeAppInstallAdViewProperties properties =
              nativeAdViewProperties.getNativeAppInstallAdViewProperties();

      if (!properties.isEmpty() && nativeAppInstallAdView != null) {
        // Each asset view is registered by the id from the properties, and its content is set only
        // when the found view has the expected widget type; a missing view is null and fails the
        // instanceof check.
        nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(properties.getHeadline()));
        if (nativeAppInstallAdView.getHeadlineView() instanceof TextView) {
          ((TextView) nativeAppInstallAdView.getHeadlineView())
                  .setText(installAd.getHeadline());
        }

        nativeAppInstallAdView.setImageView(nativeAppInstallAdView.findViewById(properties.getImage()));
        if (nativeAppInstallAdView.getImageView() instanceof ImageView) {
          final ImageView imageView = (ImageView) nativeAppInstallAdView.getImageView();
          // Cleared first, so an ad without images shows nothing rather than an older drawable;
          // only the first image is used.
          imageView.setImageDrawable(null);
          final List<NativeAd.Image> images = installAd.getImages();
          if (images != null && images.size() > 0 && images.get(0) != null) {
            imageView.setImageDrawable(images.get(0).getDrawable());
          }
        }

        nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(properties.getIcon()));
        if (nativeAppInstallAdView.getIconView() instanceof ImageView) {
          final ImageView imageView = (ImageView) nativeAppInstallAdView.getIconView();
          imageView.setImageDrawable(null);
          if (installAd.getIcon() != null) {
            final Drawable iconDrawable = installAd.getIcon().getDrawable();
            imageView.setImageDrawable(iconDrawable);
          }
        }

        nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(properties.getBody()));
        if (nativeAppInstallAdView.getBodyView() instanceof TextView) {
          ((TextView) nativeAppInstallAdView.getBodyView()).setText(installAd.getBody());
        }

        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(properties.getCallToAction()));
        if (nativeAppInstallAdView.getCallToActionView() instanceof TextView) {
          CharSequence callToAction = installAd.getCallToAction();
          // An empty call to action falls back to the library's install string.
          if (TextUtils.isEmpty(callToAction) && getContext() != null) {
            callToAction = getContext().getString(R.string.install);
          }
          ((TextView) nativeAppInstallAdView.getCallToActionView())
                  .setText(callToAction);
        }

        nativeAppInstallAdView.setPriceView(nativeAppInstallAdView.findViewById(properties.getPrice()));
        if (nativeAppInstallAdView.getPriceView() instanceof TextView) {
          ((TextView) nativeAppInstallAdView.getPriceView())
                  .setText(installAd.getPrice());
        }

        nativeAppInstallAdView.setStoreView(nativeAppInstallAdView.findViewById(properties.getStore()));
        if (nativeAppInstallAdView.getStoreView() instanceof TextView) {
          ((TextView) nativeAppInstallAdView.getStoreView())
                  .setText(installAd.getStore());
        }

        nativeAppInstallAdView.setStarRatingView(nativeAppInstallAdView.findViewById(properties.getStarRating()));
        if (nativeAppInstallAdView.getStarRatingView() instanceof RatingBar) {
          final RatingBar ratingBar = (RatingBar) nativeAppInstallAdView.getStarRatingView();
          // Hidden unless the ad has a rating; for example, a rating of 4.5 makes the bar visible
          // with four and a half stars.
          ratingBar.setVisibility(GONE);
          if (installAd.getStarRating() != null) {
            ratingBar.setVisibility(VISIBLE);
            ratingBar.setRating(installAd.getStarRating().floatValue());
          }
        }

        // The ad is attached to its view only after every asset view has been registered.
        nativeAppInstallAdView.setNativeAd(installAd);

        // The application's per-format listener runs before the badges are added and the view is
        // shown.
        if (properties.getOnAppInstallAdLoadedListener() != null) {
          properties.getOnAppInstallAdLoadedListener().onAppInstallAdLoaded(installAd);
        }

        // The two formats never show together: the content layout, added hidden for the same
        // request, is destroyed and removed.
        if (nativeContentAdView != null) {
          nativeContentAdView.destroy();
          removeView(nativeContentAdView);
          nativeContentAdView = null;
        }

        setAdAttributionAndAdChoices();

        nativeAppInstallAdView.setVisibility(VISIBLE);
      }
    });
  }

  /**
   * Same steps as the app-install path, for the content format: the root must be a
   * NativeContentAdView, it is added hidden and centred, margins are zeroed by badge edge, and the
   * callback below binds it.
   */
  private void setNativeContentAdView(final AdLoader.Builder builder) {
    final NativeContentAdViewProperties nativeContentAdViewProperties
            = nativeAdViewProperties.getNativeContentAdViewProperties();
    if (nativeContentAdViewProperties.isEmpty()) {
      return;
    }

    this.nativeContentAdView
            = (NativeContentAdView) layoutInflater.inflate(nativeContentAdViewProperties.getLayoutId(), this, false);

    if (this.nativeContentAdView == null) {
      return;
    }

    this.nativeContentAdView.setVisibility(GONE);
    this.addView(nativeContentAdView,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    final RelativeLayout.LayoutParams nativeContentAdViewParams =
            (LayoutParams) this.nativeContentAdView.getLayoutParams();
    nativeContentAdViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    switch (nativeAdViewProperties.getAdAttributionAlign()) {
      case TOP_LEFT:
      case TOP_RIGHT:
        nativeContentAdViewParams.topMargin = 0;
        break;
      case BOTTOM_RIGHT:
      case BOTTOM_LEFT:
        nativeContentAdViewParams.bottomMargin = 0;
        break;
      default:
        break;
    }

    switch (nativeAdViewProperties.getAdChoicesAlign()) {
      case TOP_LEFT:
      case TOP_RIGHT:
        nativeContentAdViewParams.topMargin = 0;
        break;
      case BOTTOM_RIGHT:
      case BOTTOM_LEFT:
        nativeContentAdViewParams.bottomMargin = 0;
        break;
      default:
        break;
    }

    builder.forContentAd(
      new NativeContentAd.OnContentAdLoadedListener() {
        @Override
        public void onContentAdLoaded(final NativeContentAd contentAd) {

          final NativeContentAdViewProperties properties =
                  nativeAdViewProperties.getNativeContentAdViewProperties();
          if (!properties.isEmpty() && nativeContentAdView != null) {
            nativeContentAdView.setHeadlineView(
                    nativeContentAdView.findViewById(properties.getHeadline()));
            if (nativeContentAdView.getHeadlineView() instanceof TextView) {
              ((TextView) nativeContentAdView.getHeadlineView())
                      .setText(contentAd.getHeadline());
            }

            nativeContentAdView.setImageView(nativeContentAdView.findViewById(properties.getImage()));
            if (nativeContentAdView.getImageView() instanceof ImageView) {
              final ImageView imageView = (ImageView) nativeContentAdView.getImageView();
              imageView.setImageDrawable(null);
              final List<NativeAd.Image> images = contentAd.getImages();
              if (images != null && images.size() > 0 && images.get(0) != null) {
                imageView.setImageDrawable(images.get(0).getDrawable());
              }
            }

            // In this format the logo takes the icon's place and is cleared first, like the image.
            nativeContentAdView.setLogoView(nativeContentAdView.findViewById(properties.getLogo()));
            if (nativeContentAdView.getLogoView() instanceof ImageView) {
              final ImageView imageView = (ImageView) nativeContentAdView.getLogoView();
              imageView.setImageDrawable(null);
              if (contentAd.getLogo() != null) {
                final Drawable logoDrawable = contentAd.getLogo().getDrawable();
                imageView.setImageDrawable(logoDrawable);
              }
            }

            nativeContentAdView.setBodyView(nativeContentAdView.findViewById(properties.getBody()));
            if (nativeContentAdView.getBodyView() instanceof TextView) {
              ((TextView) nativeContentAdView.getBodyView()).setText(contentAd.getBody());
            }

            nativeContentAdView.setCallToActionView(
                    nativeContentAdView.findViewById(properties.getCallToAction()));
            // Unlike the app-install path, an empty call to action stays empty with no default
            // text.
            if (nativeContentAdView.getCallToActionView() instanceof TextView) {
              ((TextView) nativeContentAdView.getCallToActionView())
                      .setText(contentAd.getCallToAction());
            }

            nativeContentAdView.setAdvertiserView(
                    nativeContentAdView.findViewById(properties.getAdvertiser()));
            if (nativeContentAdView.getAdvertiserView() instanceof TextView) {
              ((TextView) nativeContentAdView.getAdvertiserView())
                      .setText(contentAd.getAdvertiser());
            }

            nativeContentAdView.setNativeAd(contentAd);

            if (properties.getOnContentAdLoadedListener() != null) {
              properties.getOnContentAdLoadedListener().onContentAdLoaded(contentAd);
            }

            // Drops the app-install layout so that only the content ad remains.
            if (nativeAppInstallAdView != null) {
              nativeAppInstallAdView.destroy();
              removeView(nativeAppInstallAdView);
              nativeAppInstallAdView = null;
            }

            setAdAttributionAndAdChoices();

            nativeContentAdView.setVisibility(VISIBLE);
          }
        }
      }
    );
  }

  /**
   * Application listeners.
   */
  private static final class PrivateAdListener extends AdListener {

    /**
     * Empty until onAdLoaded; the listener keeps one tracker, and a later onAdLoaded replaces it.
     */
    private Optional<NativeDisplayTracker> nativeDisplayTracker = Optional.empty();

    /**
     * The class is static with an explicit reference to the view, which it uses for the properties
     * and the context.
     */
    private NativeAdView nativeAdView;

    private PrivateAdListener(final NativeAdView nativeAdView) {
      this.nativeAdView = nativeAdView;
    }

    @Override
    public void onAdLoaded() {
      // The application listener may be null, and Optional.ofNullable then skips the call; every
      // event below is passed on the same way.
      Optional.ofNullable(nativeAdView.nativeAdViewProperties.getAdListener()).ifPresent(AdListener::onAdLoaded);

      final Map<String, String> moatProperties = nativeAdView.getNativeAdViewProperties().getMoatProperties().getProperties();
      // When no tracker properties were set, the app's package name is put under slicer1 into the
      // returned map before the tracker is created.
      if (moatProperties.isEmpty()) {
        moatProperties.put("slicer1", nativeAdView.getContext().getPackageName());
      }
      // A new tracker is created on every successful load; clear() stops it on reload or destroy.
      nativeDisplayTracker = Optional.of(MoatFactory.create().createNativeDisplayTracker(nativeAdView,
              moatProperties));
      nativeDisplayTracker.ifPresent(NativeDisplayTracker::startTracking);
    }

    @Override
    public void onAdClosed() {
      Optional.ofNullable(nativeAdView.nativeAdViewProperties.getAdListener()).ifPresent(AdListener::onAdClosed);
      // Tracking ends when the ad closes; a later destroy() or reload calls stopTracking again
      // through clear().
      nativeDisplayTracker.ifPresent(NativeDisplayTracker::stopTracking);
    }

    @Override
    public void onAdFailedToLoad(final int error) {
      Optional.ofNullable(nativeAdView.nativeAdViewProperties.getAdListener()).ifPresent(
              adListener -> adListener.onAdFailedToLoad(error));
      // The listener is new for each load, so there is only a tracker to stop if onAdLoaded
      // already ran on it.
      nativeDisplayTracker.ifPresent(NativeDisplayTracker::stopTracking);
    }

    @Override
    public void onAdOpened() {
      Optional.ofNullable(nativeAdView.nativeAdViewProperties.getAdListener()).ifPresent(AdListener::onAdOpened);
    }

    @Override
    public void onAdClicked() {
      // The click is reported to the tracker before the application listener hears of it.
      nativeDisplayTracker.ifPresent(displayTracker -> displayTracker.reportUserInteractionEvent(NativeDisplayTracker.MoatUserInteractionType.CLICK));
      Optional.ofNullable(nativeAdView.nativeAdViewProperties.getAdListener()).ifPresent(AdListener::onAdClicked);
    }

    @Override
    public void onAdImpression() {
      Optional.ofNullable(nativeAdView.nativeAdViewProperties.getAdListener()).ifPresent(AdListener::onAdImpression);
    }

    @Override
    public void onAdLeftApplication() {
      Optional.ofNullable(nativeAdView.nativeAdViewProperties.getAdListener()).ifPresent(AdListener::onAdLeftApplication);
    }

  }

}
