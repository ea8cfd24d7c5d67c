package com.prilano.library.network;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that the app shares. When the system property "content.server" names a
 * server (e.g. http://127.0.0.1:8089), every request goes there instead, keeping its path and query.
 */
public final class OkHttp {

    private static OkHttpClient okHttpClient;

    private OkHttp() {
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        final HttpUrl server = HttpUrl.parse(System.getProperty("content.server", ""));
                        if (server == null) {
                            return chain.proceed(chain.request());
                        }
                        final HttpUrl url = chain.request().url().newBuilder()
                                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                        return chain.proceed(chain.request().newBuilder().url(url).build());
                    })
                    .build();
        }
        return okHttpClient;
    }
}
