/* Stand-in for the Obleno SDK: only what AdsManager calls; it keeps its settings and serves no ads. */
package com.obleno.sdk;

public class OblenoSDKConfig {
}
