/*
 * Default pull gate for PtrFrameLayout: the content may be pulled only when no visible view in its
 * tree can still scroll up.
 */
package com.zalrevio.pullrefresh;

import android.view.View;
import android.view.ViewGroup;

/**
 * The usual pull checks: a pull may start while the content (and every scrolling view in it) is
 * at its top.
 */
public class PullRefreshUtils {

    /**
     * frame and header are not consulted; only the content's tree decides.
     */
    public static boolean canRefresh(PtrFrameLayout frame, View header, View content) {
        return !canScrollUp(content);
    }

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !canScrollUp(content);
    }

    /**
     * Depth-first: a null or non-visible view counts as unable to scroll, and any visible
     * descendant that can scroll up makes the whole tree count as scrollable.
     */
    private static boolean canScrollUp(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
