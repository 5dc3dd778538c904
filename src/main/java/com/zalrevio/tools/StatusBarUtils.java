/*
 * Makes the status bar translucent on API 19 and above and shifts title views down to make room
 * for content drawn beneath it. getStatusBarHeight and getNavigationBarHeight read the platform's
 * dimension resources through ScreenUtils.getDimension. The many set, adjust and apply names all
 * forward to setTransparent or setStatusBarPadding.
 */
package com.zalrevio.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Translucent status bar (KitKat on): the window draws under the bar, and each screen's title view
 * is moved down by the bar's height.
 */
public class StatusBarUtils {

	public static void setTransparent(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19; earlier versions keep the opaque bar.
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static void applyStatusBar(Activity activity) { setTransparent(activity); }

	public static void applyStatusBarStyle(Activity activity) { setTransparent(activity); }

	public static void setStatusBarMode(Activity activity) { setTransparent(activity); }

	public static void setTransparentStatusBar(Activity activity) { setTransparent(activity); }

	/** adds the status bar height above the view's content (and to a fixed height) */
	public static void setStatusBarPadding(View view) {
		// Below API 19 the window does not draw under the bar, so no offset is added.
		if (view == null || Build.VERSION.SDK_INT < 19) return;
		int height = getStatusBarHeight(view.getContext());
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only a fixed pixel height grows; match_parent and wrap_content are negative constants
		// and are left alone. For example, a 144 px header with a 72 px bar becomes 216 px,
		// keeping 144 px for its content below the new padding.
		if (lp != null && lp.height > 0) {
			lp.height += height;
			view.setLayoutParams(lp);
		}
		// This adds to the existing padding, so each call shifts the view again; call it once per
		// view.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
	}

	public static void adjustForStatusBar(View view) { setStatusBarPadding(view); }

	public static void adjustHeader(View view) { setStatusBarPadding(view); }

	public static void adjustTitleBar(View view) { setStatusBarPadding(view); }

	public static void adjustTitleLayout(View view) { setStatusBarPadding(view); }

	public static void adjustTopPadding(View view) { setStatusBarPadding(view); }

	public static void applyStatusBarPadding(View view) { setStatusBarPadding(view); }

	public static void applyStatusBarToView(View view) { setStatusBarPadding(view); }

	public static void applyTitleBarStyle(View view) { setStatusBarPadding(view); }

	public static void fitTitleLayout(View view) { setStatusBarPadding(view); }

	public static void setTitleBar(View view) { setStatusBarPadding(view); }

	public static int getStatusBarHeight(Context context) {
		return ScreenUtils.getDimension(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Activity activity) {
		return ScreenUtils.getDimension(activity, "navigation_bar_height");
	}

	/** whether a software navigation bar takes part of the screen */
	public static boolean hasNavigationBar(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point real = new Point();
		Point usable = new Point();
		display.getRealSize(real);
		display.getSize(usable);
		// Either axis counts because in landscape the bar can sit at the side, reducing width
		// instead of height.
		return real.y > usable.y || real.x > usable.x;
	}
}
