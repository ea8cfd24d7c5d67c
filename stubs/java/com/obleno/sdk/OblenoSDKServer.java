/* Stand-in for the Obleno SDK: only what AdsManager calls; it keeps its settings and serves no ads. */
package com.obleno.sdk;

public final class OblenoSDKServer {
    public final ServerProtocol protocol;
    public final String host;

    private OblenoSDKServer(ServerProtocol protocol, String host) {
        this.protocol = protocol;
        this.host = host;
    }

    public static OblenoSDKServer createOblenoServer(ServerProtocol protocol, String host) {
        return new OblenoSDKServer(protocol, host);
    }

    public enum ServerProtocol {
        HTTP, HTTPS
    }
}
