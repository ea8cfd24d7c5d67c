/*
 * Creates ExoPlayer HTTP data sources that send the given user agent, use 8-second connect and
 * read timeouts, follow redirects between http and https, and add a fixed player header to every
 * request. The most recently created source is kept in httpDataSource.
 */
package com.obleno.obfuscated.httpsource;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class HttpDataSourceFactory extends HttpDataSource.BaseFactory {
    public final TransferListener transferListener;
    public final String userAgent;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;

    public DefaultHttpDataSource httpDataSource;

    public HttpDataSourceFactory(String userAgent, TransferListener transferListener) {
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        connectTimeoutMs = 8000;
        readTimeoutMs = 8000;
        allowCrossProtocolRedirects = true;
    }

    @Override
    public HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // The null argument passes no content type predicate, so responses are not rejected by
        // content type.
        httpDataSource =  new DefaultHttpDataSource(userAgent, null, transferListener, connectTimeoutMs,
                readTimeoutMs, allowCrossProtocolRedirects, defaultRequestProperties);
        // Set on each new source, so every request made through this factory carries the header
        // alongside the default request properties.
        httpDataSource.setRequestProperty("X-ObleNo-Player",
                "6.11.12");
        return httpDataSource;
    }

}
