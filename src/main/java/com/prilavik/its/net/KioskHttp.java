package com.prilavik.its.net;

import io.sentry.okhttp.SentryOkHttpInterceptor;

import okhttp3.OkHttpClient;

/**
 * Process-wide OkHttpClient with the Sentry network interceptor and the
 * server-error interceptor attached. Built lazily on first use.
 */
public final class KioskHttp {
    private static volatile OkHttpClient shared;

    private KioskHttp() {}

    public static OkHttpClient client() {
        // This is double-checked locking. The volatile field publishes the fully built client, and
        // the re-read under the lock stops two threads from each building one.
        OkHttpClient c = shared;
        if (c == null) {
            synchronized (KioskHttp.class) {
                c = shared;
                if (c == null) {
                    c = build();
                    shared = c;
                }
            }
        }
        return c;
    }

    /**
     * Sentry's interceptor is added first, so it wraps the server-error interceptor.
     */
    static OkHttpClient build() {
        return new OkHttpClient.Builder()
                .addInterceptor(new SentryOkHttpInterceptor())
                .addInterceptor(new ServerErrorInterceptor())
                .build();
    }
}
