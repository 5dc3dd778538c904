// Stand-in for the SDK releaser library (com.sdkreleaser.core) that the main screen calls when it
// is destroyed; there is nothing here for it to release.
package com.sdkreleaser.core;

import android.content.Context;

public class SdkReleaser {
    public static void release(Context context) {
    }
}
