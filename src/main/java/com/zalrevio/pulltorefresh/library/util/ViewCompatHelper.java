/*
 * Static helpers that call newer View methods only on API levels that have them, and otherwise
 * fall back to an older equivalent or do nothing. The nested Api16Impl and Api11Impl classes hold
 * the version-specific calls, and they are reached only behind the SDK_INT checks.
 */
package com.zalrevio.pulltorefresh.library.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewCompatHelper {

    public static void postOnAnimationCompat(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            Api16Impl.postOnAnimation(view, runnable);
        } else {
            // Below API 16, a 16 ms delay stands in for the next animation frame, about 60 frames
            // per second.
            view.postDelayed(runnable, 16);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable backgroundDrawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            Api16Impl.setBackground(view, backgroundDrawable);
        } else {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }

    public static void setLayerTypeCompat(View view, int type) {
        // Below API 11 the layer type is left unchanged.
        if (Build.VERSION.SDK_INT >= 11) {
            Api11Impl.setLayerType(view, type);
        }
    }

    @TargetApi(16)
    static class Api16Impl {
        public static void postOnAnimation(View view, Runnable runnable) {
            view.postOnAnimation(runnable);
        }

        public static void setBackground(View view, Drawable backgroundDrawable) {
            view.setBackground(backgroundDrawable);
        }
    }

    @TargetApi(11)
    static class Api11Impl {
        public static void setLayerType(View view, int type) {
            // A null paint makes the layer use the default paint.
            view.setLayerType(type, null);
        }
    }

}
