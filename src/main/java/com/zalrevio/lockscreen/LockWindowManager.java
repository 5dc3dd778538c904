/*
 * Keeps one process-wide overlay window that covers the screen in portrait, used to add and remove
 * a lock view above other windows. getInstance builds it once, so only the first caller's context
 * supplies the WindowManager. setView must be called before show. show adds the view only if the
 * static shown flag says it is not already added, and hide removes it only when that flag is set,
 * so repeated calls never add or remove the view twice.
 */
package com.zalrevio.lockscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

public class LockWindowManager {
    private static LockWindowManager instance = null;
    Context context = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private View overlayView = null;
    private static boolean shown = false;

    private LockWindowManager(Context context) {
        initWindow(context);
    }

    public synchronized static LockWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockWindowManager(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private void initWindow(Context context) {
        shown = false;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;

        // A system-level window type, so the view is placed above application windows rather than
        // inside an activity.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public synchronized void show() {
        if (overlayView != null) {
            if (!shown) {
                windowManager.addView(overlayView, layoutParams);
            }
            // shown stays false while there is no view, so a later setView and show still add it.
            shown = true;
        }
    }

    public synchronized void hide() {
        if (windowManager != null && shown && overlayView != null) {
            windowManager.removeView(overlayView);
        }
        shown = false;
    }

    public synchronized void setView(View view) {
        this.overlayView = view;
    }

    public boolean isShown() {
        return shown;
    }
}
