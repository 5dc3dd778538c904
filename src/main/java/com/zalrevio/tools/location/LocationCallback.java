/*
 * Main-thread answer of AutoLocator: one area on success, or a bare failure.
 */
package com.zalrevio.tools.location;

import com.zalrevio.bean.BaseArea;

/**
 * The result of locating the user's area, told on the main thread.
 */
public interface LocationCallback {

    /** The nearest area of the app's city table, marked as the location. */
    void onLocationSuccess(BaseArea area);

    /**
     * No fix, no provider, no permission or no matching area.
     */
    void onLocationFailed();
}
