/*
 * Immutable pair of timeouts; defaultConfig allows 15 seconds to connect and 20 seconds between
 * reads.
 */
package com.pelvivia.util;

/**
 * Timeouts of a statistics request, in milliseconds.
 */
public final class RequestConfig {

    public static final RequestConfig defaultConfig = new RequestConfig(15000, 20000);

    public final int connectTimeout;
    public final int readTimeout;

    public RequestConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
