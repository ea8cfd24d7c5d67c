/* Stand-in for the Obleno SDK: only what AdsManager calls; it keeps its settings and serves no ads. */
package com.obleno.sdk;

import android.app.Application;

import com.obleno.sdk.companionView.CompanionViewRequestParameters;
import com.obleno.sdk.debug.LoggingBehavior;

public final class OblenoSDK {
    private static LoggingBehavior loggingBehavior;
    private static OblenoSDKServer server;
    private static CompanionViewRequestParameters companionViewRequestParameters;

    private OblenoSDK() {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehavior = behavior;
    }

    public static void init(Application application, String appId, String playerId, OblenoSDKServer oblenoServer, OblenoSDKConfig config) {
        server = oblenoServer;
    }

    public static void setCompanionViewRequestParameters(CompanionViewRequestParameters parameters) {
        companionViewRequestParameters = parameters;
    }

    /** No ad server here: the URL is returned as it is given. */
    public static String decorateURL(String url) {
        return url;
    }
}
