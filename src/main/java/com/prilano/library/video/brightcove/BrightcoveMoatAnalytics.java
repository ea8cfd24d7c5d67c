/*
 * Configures and starts `MoatAnalytics` from a set of flags that the caller fills in through a
 * callback. `setup` creates a `SetupParameters` holding the application and partner code and hands
 * it to the consumer, which sets flags via the chained `enable` methods. It then converts the
 * flags into `MoatOptions` and starts the analytics instance. The last parameters object is kept
 * in a static field for later reads.
 */
package com.prilano.library.video.brightcove;

import android.app.Application;

import com.moat.analytics.mobile.rog.MoatAnalytics;
import com.moat.analytics.mobile.rog.MoatOptions;

import java.util.function.Consumer;

@SuppressWarnings("WeakerAccess")
public final class BrightcoveMoatAnalytics {

    /**
     * Any flag the consumer does not touch stays false, because the fields are plain booleans with
     * no initial value.
     */
    public static final class SetupParameters {
        private final Application application;
        private final String imaPartnerCode;

        private boolean isAutoTrackGMAInterstitials;
        private boolean isAdIdCollectionEnabled;
        private boolean isLocationServicesEnabled;
        private boolean isLoggingEnabled;

        private SetupParameters(final Application application, final String imaPartnerCode) {
            this.application = application;
            this.imaPartnerCode = imaPartnerCode;
        }

        public SetupParameters enableAdIdCollection(final boolean adIdCollectionEnabled) {
            this.isAdIdCollectionEnabled = adIdCollectionEnabled;
            return this;
        }

        public SetupParameters enableLocationServices(final boolean locationServicesEnabled) {
            this.isLocationServicesEnabled = locationServicesEnabled;
            return this;
        }

        public SetupParameters enableGmaInterstitialsAutotracking(final boolean gmaInterstitialsAutoTrackingEnabled) {
            this.isAutoTrackGMAInterstitials = gmaInterstitialsAutoTrackingEnabled;
            return this;
        }

        public SetupParameters enableLogging(final boolean loggingEnabled) {
            this.isLoggingEnabled = loggingEnabled;
            return this;
        }

        /**
         * Only exposes the partner code; `setup` itself never reads it, so it matters only to
         * callers of `getSetupParameters`.
         */
        public String getImaPartnerCode() {
            return this.imaPartnerCode;
        }
    }

    /**
     * Null until `setup` first runs; each later `setup` call replaces it with a new object.
     */
    private static SetupParameters setupParameters;

    public static SetupParameters getSetupParameters() {
        return setupParameters;
    }

    /**
     * The consumer must finish setting flags before `MoatOptions` is built, since the flags are
     * read right after `accept` returns; a null consumer throws before analytics starts.
     */
    public static void setup(final Application application, final String imaPartnerCode, final Consumer<SetupParameters> consumer) {
        setupParameters = new SetupParameters(application, imaPartnerCode);
        consumer.accept(setupParameters);

        final MoatOptions moatOptions = new MoatOptions();
        moatOptions.autoTrackGMAInterstitials = setupParameters.isAutoTrackGMAInterstitials;
        // `MoatOptions` takes `disable` flags, so the enable flags are inverted; for example,
        // never calling `enableAdIdCollection` leaves the flag false and yields
        // `disableAdIdCollection = true`.
        moatOptions.disableAdIdCollection = !setupParameters.isAdIdCollectionEnabled;
        moatOptions.disableLocationServices = !setupParameters.isLocationServicesEnabled;
        moatOptions.loggingEnabled = setupParameters.isLoggingEnabled;

        MoatAnalytics.getInstance().start(moatOptions, setupParameters.application);
    }
}
