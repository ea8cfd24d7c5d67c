/*
 * Starts Moat analytics once for the application. setup builds a SetupParameters, lets the caller
 * set its flags through the consumer, maps them onto MoatOptions, starts the SDK, and prepares
 * native display tracking when a partner code is given. The stored parameters are exposed within
 * the package as an Optional that is empty until setup runs.
 */
package com.prilano.library.ad;

import android.app.Application;

import com.moat.analytics.mobile.rog.MoatAnalytics;
import com.moat.analytics.mobile.rog.MoatOptions;

import java9.util.Optional;
import java9.util.function.Consumer;

public final class AdsMoatAnalytics {

  /**
   * Null until setup runs.
   */
  private static SetupParameters setupParameters;

  public static void setup(Application application, String nativeAdPartnerCode, Consumer<SetupParameters> setupParameters) {
    AdsMoatAnalytics.setupParameters = new SetupParameters(application, nativeAdPartnerCode);
    setupParameters.accept(AdsMoatAnalytics.setupParameters);

    MoatOptions moatOptions = new MoatOptions();
    moatOptions.autoTrackGMAInterstitials = AdsMoatAnalytics.setupParameters.isAutoTrackGMAInterstitials;
    // The enable flags are inverted into Moat's disable flags: enableAdIdCollection(true) gives
    // disableAdIdCollection false.
    moatOptions.disableAdIdCollection = !AdsMoatAnalytics.setupParameters.isAdIdCollectionEnabled;
    moatOptions.disableLocationServices = !AdsMoatAnalytics.setupParameters.isLocationServicesEnabled;
    moatOptions.loggingEnabled = AdsMoatAnalytics.setupParameters.isLoggingEnabled;
    MoatAnalytics.getInstance().start(moatOptions, AdsMoatAnalytics.setupParameters.application);

    // The partner code must not be null; an empty string skips native display tracking.
    if (!AdsMoatAnalytics.setupParameters.nativeAdPartnerCode.isEmpty()) {
      MoatAnalytics.getInstance().prepareNativeDisplayTracking(AdsMoatAnalytics.setupParameters.nativeAdPartnerCode);
    }
  }

  /**
   * Empty Optional before setup.
   */
  static Optional<SetupParameters> getSetupParameters() {
    return Optional.ofNullable(setupParameters);
  }

  /**
   * Holds the application, the partner code and four flags that start false; every setter returns
   * this so calls chain inside the setup consumer.
   */
  public static final class SetupParameters {

    private final Application application;
    private final String nativeAdPartnerCode;

    private boolean isAdIdCollectionEnabled;
    private boolean isAutoTrackGMAInterstitials;
    private boolean isLocationServicesEnabled;
    private boolean isLoggingEnabled;

    private SetupParameters(Application application, String nativeAdPartnerCode) {
      this.application = application;
      this.nativeAdPartnerCode = nativeAdPartnerCode;
    }

    /**
     * Enables collection of the advertising identifier by the Moat SDK.
     * <p>
     * Disabled by default.
     */
    public SetupParameters enableAdIdCollection(boolean enable) {
      this.isAdIdCollectionEnabled = enable;
      return this;
    }

    /**
     * Enables location services in the Moat SDK.
     * <p>
     * Disabled by default.
     */
    public SetupParameters enableLocationServices(boolean enable) {
      this.isLocationServicesEnabled = enable;
      return this;
    }

    /**
     * Enables automatic tracking of Google Mobile Ads interstitial ads.
     * <p>
     * Disabled by default.
     */
    public SetupParameters enableGmaInterstitialsAutotracking(boolean enable) {
      this.isAutoTrackGMAInterstitials = enable;
      return this;
    }

    /**
     * Enables logging of the Moat SDK actions.
     * <p>
     * Disabled by default.
     */
    public SetupParameters enableLogging(boolean enable) {
      this.isLoggingEnabled = enable;
      return this;
    }

    public String getNativeAdPartnerCode() {
      return nativeAdPartnerCode;
    }
  }
}
