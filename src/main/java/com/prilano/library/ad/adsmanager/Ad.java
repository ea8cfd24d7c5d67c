/*
 * Ad wraps one ad entry's JSON and reads type, screen name, zone id, size, cap, frequency,
 * clickability and the in-feed flag from it, using empty or zero defaults. Its view layouts and
 * properties are taken from AdsManager's setup parameters at construction and can be overridden by
 * setters. setAdView inflates a display view for interstitial or standard sizes, otherwise a
 * native view for native types. It fills in AdMob key values, the listener, clickability, Moat
 * properties and size, prepares the view with the zone id and keeps it. load, isLoaded and
 * destroyAdView then act on that stored view.
 */
package com.prilano.library.ad.adsmanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.prilano.library.ad.AdsManager;
import com.prilano.library.ad.dfp.AdView;
import com.prilano.library.ad.dfp.DisplayAdView;
import com.prilano.library.ad.dfp.DisplayAdViewProperties;
import com.prilano.library.ad.dfp.MoatProperties;
import com.prilano.library.ad.dfp.NativeAdView;
import com.prilano.library.ad.dfp.NativeAdViewProperties;
import com.prilano.library.ad.dfp.NativeAppInstallAdViewProperties;
import com.prilano.library.ad.dfp.NativeContentAdViewProperties;

import java.util.Map;

import java9.util.Objects;
import java9.util.Optional;
import java9.util.function.Consumer;

import org.json.JSONObject;

public class Ad implements Cloneable {

  public static final String SCREEN_NAME = "screenName";
  public static final String AD_SIZE = "adSize";
  public static final String AD_ID_AD_ZONE = "adZone";
  public static final String IS_IN_FEED = "isInFeed";

  /**
   * "" becomes "{}", which has no type, screen name or zone, so isEmpty is true.
   */
  public static Ad empty() {
    return new Ad("");
  }

  /**
   * Never null: invalid input leaves an empty JSON object.
   */
  private final JSONObject json;

  private int displayAdViewLayout;
  private DisplayAdViewProperties displayAdViewProperties;

  private int nativeAdViewLayout;
  private NativeAdViewProperties nativeAdViewProperties;
  private NativeAppInstallAdViewProperties nativeAppInstallAdViewProperties;
  private NativeContentAdViewProperties nativeContentAdViewProperties;

  private Map<String, String> adMobNetworkKeyValues;
  private AdView adView;
  private int capUsed;

  public Ad(String string) {

    // A null string throws NullPointerException here; an empty one becomes an empty object.
    string = string.isEmpty() ? "{}" : string;

    JSONObject jsonObject;
    // Init json object
    try {
      // Invalid JSON falls back to an empty object, so the Ad becomes empty instead of the
      // constructor throwing.
      jsonObject = new JSONObject(string);
    } catch (Exception e) {
      jsonObject = new JSONObject();
    }
    json = jsonObject;

    // Set default view properties
    SetupParameters setupParameters = AdsManager.getSetupParameters();
    displayAdViewLayout = setupParameters.getDisplayAdViewLayout();
    // The only default not taken from the setup parameters: each Ad starts with its own empty
    // display properties.
    displayAdViewProperties = DisplayAdViewProperties.empty();

    nativeAdViewLayout      = setupParameters.getNativeAdViewLayout();
    nativeAdViewProperties  = setupParameters.getNativeAdViewProperties();
    nativeAppInstallAdViewProperties = setupParameters.getNativeAdViewProperties().getNativeAppInstallAdViewProperties();
    nativeContentAdViewProperties    = setupParameters.getNativeAdViewProperties().getNativeContentAdViewProperties();
    adMobNetworkKeyValues = setupParameters.getAdMobNetworkKeyValues();
  }

  /**
   * Does nothing until setAdView has stored a view.
   */
  public void load() {
    if (adView != null) adView.load();
  }

  /**
   * Acts only when the stored view is an Android View: destroys it, then detaches it from its
   * parent if it has one.
   */
  public void destroyAdView() {
    if (adView instanceof View) {
      adView.destroy();
      ViewParent adViewParent = ((View) adView).getParent();
      if (adViewParent instanceof ViewGroup) {
        ((ViewGroup) adViewParent).removeView((View) adView);
      }
    }
  }

  @Override
  public String toString() {
    return json.toString();
  }

  public boolean isLoaded() {
    return adView != null && adView.isLoaded();
  }

  public AdView getAdView() {
    return adView;
  }

  /**
   * Returns null for an empty ad. Otherwise the display view is tried first and the native view
   * only if that yields null, and the result, possibly null, replaces any stored view.
   */
  public AdView setAdView(Context context, Consumer<SetAdViewProperties> setAdViewProperties) {
    if (isEmpty()) return null;

    SetAdViewProperties properties = new SetAdViewProperties(context);
    setAdViewProperties.accept(properties);

    // Display
    AdView adView = createDisplayAdView(properties);
    // Native
    if (Objects.isNull(adView)) adView = createNativeAdView(properties);

    this.adView = adView;

    return adView;
  }

  @Override
  public Ad clone() {
    try {
      super.clone();
    } catch (CloneNotSupportedException e) {
    }
    Ad ad = Ad.empty();
    try {
      ad = new Ad(json.toString());
      ad.adMobNetworkKeyValues = adMobNetworkKeyValues;
      ad.displayAdViewLayout = displayAdViewLayout;
      ad.nativeAdViewLayout = nativeAdViewLayout;
      ad.nativeAppInstallAdViewProperties = nativeAppInstallAdViewProperties;
      ad.nativeContentAdViewProperties = nativeContentAdViewProperties;
    } catch (Exception e) {
    }
    return ad;
  }

  public String getType() {
    return json.optString("type", "");
  }

  public boolean isClickable() {
    return json.optBoolean("clickable");
  }

  public int getCap() {
    return json.optInt("cap");
  }

  public int getFrequency() {
    return json.optInt("frequency");
  }

  public String getScreenName() {
    return json.optString(SCREEN_NAME, "");
  }

  /**
   * A missing or non-object adSize gives an AdSize built from "{}", whose width and height are 0.
   */
  public AdSize getAdSize() {
    return new AdSize(
        Optional.ofNullable(json.optJSONObject(AD_SIZE))
            .map(JSONObject::toString)
            .orElse("{}"));
  }

  public AdType getAdSizeType() {
    return getAdSize().getType();
  }

  public String getAdId() {
    return json.optString(AD_ID_AD_ZONE, "");
  }

  public boolean isInFeed() {
    return json.optBoolean(IS_IN_FEED, false);
  }

  public int getDisplayAdViewLayout() {
    return displayAdViewLayout;
  }

  public void setDisplayAdViewLayout(int layout) {
    displayAdViewLayout = layout;
  }

  public DisplayAdViewProperties getDisplayAdViewProperties() {
    return displayAdViewProperties;
  }

  public void setDisplayAdViewProperties(DisplayAdViewProperties displayAdViewProperties) {
    this.displayAdViewProperties = displayAdViewProperties;
  }

  public int getNativeAdViewLayout() {
    return nativeAdViewLayout;
  }

  public void setNativeAdViewLayout(int nativeAdViewLayout) {
    this.nativeAdViewLayout = nativeAdViewLayout;
  }

  public NativeAdViewProperties getNativeAdViewProperties() {
    return nativeAdViewProperties;
  }

  public void setNativeAdViewProperties(NativeAdViewProperties nativeAdViewProperties) {
    this.nativeAdViewProperties = nativeAdViewProperties;
  }

  public NativeAppInstallAdViewProperties getNativeAppInstallAdViewProperties() {
    return nativeAppInstallAdViewProperties;
  }

  public void setNativeAppInstallAdViewProperties(NativeAppInstallAdViewProperties nativeAppInstallAdViewProperties) {
    this.nativeAppInstallAdViewProperties = nativeAppInstallAdViewProperties;
  }

  public NativeContentAdViewProperties getNativeContentAdViewProperties() {
    return nativeContentAdViewProperties;
  }

  public void setNativeContentAdViewProperties(NativeContentAdViewProperties nativeContentAdViewProperties) {
    this.nativeContentAdViewProperties = nativeContentAdViewProperties;
  }

  /**
   * Empty when any of type, screenName or adZone is missing or blank;
   * {"type":"banner","screenName":"home"} with no adZone is empty.
   */
  public boolean isEmpty() {
    return getType().isEmpty()
        || getScreenName().isEmpty()
        || getAdId().isEmpty();
  }

  int getCapUsed() {
    return capUsed;
  }

  void setCapUsed(int capUsed) {
    this.capUsed = capUsed;
  }

  private DisplayAdView createDisplayAdView(SetAdViewProperties properties) {
    // Requires an interstitial or standard size type and a layout id of at least 1; otherwise
    // returns null so the native path is tried.
    if ((getAdSizeType() == AdType.INTERSTITIAL || getAdSizeType() == AdType.STANDARD)
        && displayAdViewLayout >= 1) {

      DisplayAdView adView = null;
      try {
        final LayoutInflater inflater = LayoutInflater.from(properties.getActivityContext());
        // With a parent, the view is inflated against it without attaching, so it gets the
        // parent's layout params, and is then added explicitly below.
        adView = Objects.isNull(properties.getParent())
            ? (DisplayAdView) inflater.inflate(displayAdViewLayout, null)
            : (DisplayAdView) inflater.inflate(displayAdViewLayout, properties.getParent(), false);
      } catch (Exception e) {
        // Any inflation failure, including a layout whose root is not a DisplayAdView, leaves
        // adView null and the method returns null.
        e.printStackTrace();
      }

      if (Objects.nonNull(adView)) {
        if (Objects.nonNull(properties.getParent())) properties.getParent().addView(adView);

        // Entries with a null or empty key are skipped. displayAdViewProperties belongs to this
        // Ad, so each setAdView call adds the key values and the size to the same object again.
        for (Map.Entry<String, String> entry : adMobNetworkKeyValues.entrySet()) {
          if (entry != null && !TextUtils.isEmpty(entry.getKey()))
            displayAdViewProperties.getRequestProperties()
                .addAdMobNetworkKeyValue(entry.getKey(), entry.getValue());
        }

        displayAdViewProperties.setAdListener(properties.getAdListener());
        displayAdViewProperties.setTouchEnabled(isClickable());
        displayAdViewProperties.addSize(
            getAdSize().getWidth(),
            getAdSize().getHeight());

        displayAdViewProperties.setMoatProperties(properties.getMoatProperties());

        // The view copies the accumulated properties into its own when prepared with the zone id.
        adView.prepare(getAdId(),
                t -> t.copyFrom(displayAdViewProperties));

        return adView;
      }
    }
    return null;
  }

  private NativeAdView createNativeAdView(SetAdViewProperties properties) {
    // Requires a native size type, a layout id of at least 1 and at least one non-empty native
    // sub-property set.
    if ((getAdSizeType() == AdType.NATIVE_CONTENT || getAdSizeType() == AdType.NATIVE_INSTALL || getAdSizeType() == AdType.NATIVE_MULTI) && nativeAdViewLayout >= 1) {

      boolean hasNativeAppInstall = !nativeAppInstallAdViewProperties.isEmpty();
      boolean hasNativeContent    = !nativeContentAdViewProperties.isEmpty();

      if (!hasNativeAppInstall && !hasNativeContent)
        return null;

      NativeAdView adView = null;
      try {
        final LayoutInflater inflater = LayoutInflater.from(properties.getActivityContext());
        adView = Objects.isNull(properties.getParent())
            ? (NativeAdView) inflater.inflate(nativeAdViewLayout, null)
            : (NativeAdView) inflater.inflate(nativeAdViewLayout, properties.getParent(), false);
      } catch (InflateException | ClassCastException e) {
        e.printStackTrace();
      }

      if (Objects.nonNull(adView)) {
        if (Objects.nonNull(properties.getParent())) properties.getParent().addView(adView);

        if (getAdSize().getWidth() > 0 && getAdSize().getHeight() > 0) {
          new com.google.android.gms.ads.AdSize(getAdSize().getWidth(), getAdSize().getHeight());
        }

        for (Map.Entry<String, String> entry : adMobNetworkKeyValues.entrySet()) {
          if (entry != null && !TextUtils.isEmpty(entry.getKey()))
            nativeAdViewProperties.getRequestProperties()
                .addAdMobNetworkKeyValue(entry.getKey(), entry.getValue());
        }

        nativeAdViewProperties.setTouchEnabled(isClickable());
        nativeAdViewProperties.setAdListener(properties.getAdListener());
        nativeAdViewProperties.setMoatProperties(properties.getMoatProperties());

        // Each sub-format is registered by its layout id with a copy of its properties; only the
        // non-empty ones are registered.
        if (hasNativeAppInstall)
          this.nativeAdViewProperties.setNativeAppInstallAdViewProperties(nativeAppInstallAdViewProperties.getLayoutId(),
              t -> t.copyFrom(nativeAppInstallAdViewProperties));

        if (hasNativeContent)
          this.nativeAdViewProperties.setNativeContentAdViewProperties(nativeContentAdViewProperties.getLayoutId(),
              t -> t.copyFrom(nativeContentAdViewProperties));

        adView.prepare(getAdId(),
            t -> t.copyFrom(nativeAdViewProperties));

        return adView;
      }
    }
    return null;
  }

  /**
   * Inner, not static, so it can only be created through an Ad, which passes it to the caller's
   * consumer. Moat properties default to a new instance; parent and listener stay null unless set.
   */
  public class SetAdViewProperties {

    private final Context activityContext;
    private MoatProperties moatProperties;
    private ViewGroup parent;
    private AdListener adListener;

    SetAdViewProperties(Context activityContext) {
      this.activityContext = activityContext;
      this.moatProperties = new MoatProperties();
    }

    public Context getActivityContext() {
      return activityContext;
    }

    public ViewGroup getParent() {
      return parent;
    }

    public SetAdViewProperties setParent(ViewGroup parent) {
      this.parent = parent;
      return this;
    }

    public MoatProperties getMoatProperties() {
      return moatProperties;
    }

    public SetAdViewProperties setMoatProperties(MoatProperties moatProperties) {
      this.moatProperties = moatProperties;
      return this;
    }

    public AdListener getAdListener() {
      return adListener;
    }

    public SetAdViewProperties setAdListener(AdListener adListener) {
      this.adListener = adListener;
      return this;
    }
  }
}
