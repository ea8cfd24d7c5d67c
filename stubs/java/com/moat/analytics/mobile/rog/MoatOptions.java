/* Stand-in for the Moat analytics SDK: no measurement service here; trackers keep their state. */
package com.moat.analytics.mobile.rog;

public class MoatOptions {
    public boolean autoTrackGMAInterstitials;
    public boolean disableAdIdCollection;
    public boolean disableLocationServices;
    public boolean loggingEnabled;
}
