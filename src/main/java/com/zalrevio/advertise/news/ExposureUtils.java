/*
 * Decides whether an ad view counts as exposed by running checks in order: screen on, view shown
 * in its window, both sides over 15 pixels, and at least 20 percent of its area visible.
 * checkExposure returns the code of the first check that fails. isExposed turns that into a
 * boolean and treats any thrown exception as not exposed.
 */
package com.zalrevio.advertise.news;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

public class ExposureUtils {

	public static final int RESULT_OK = 0x00;
	public static final int RESULT_NOT_SHOWN = 0x01;
	public static final int RESULT_TOO_SMALL = 0x06;
	public static final int RESULT_LOW_VISIBILITY = 0x03;
	public static final int RESULT_SCREEN_OFF = 0x04;

	//是否达到百分比曝光
	static boolean isVisibleEnough(View view,int percent) {
		if (null == view || view.getVisibility() != View.VISIBLE || null == view.getParent()) {
			return false;
		}

		Rect r = new Rect();

		if (!view.getGlobalVisibleRect(r)) {
			return false;
		}

		// Areas are longs so the products cannot overflow int. Example: a 300x200 view with 300x50
		// visible gives 15000*100 = 1500000 >= 20*60000 = 1200000, so it passes.
		long visibleArea = (long) r.height() * r.width();
		long size = (long) view.getHeight() * view.getWidth();

		// 可见面积大于百分比视为合理
		return size > 0 && visibleArea * 100 >= percent * size;
	}

	public static boolean isScreenOn(final Context context) throws Exception {
		PowerManager pm = (PowerManager) context.getSystemService("power");
		// isScreenOn is looked up by reflection. Any reflective failure propagates to
		// checkExposure's caller.
		return (Boolean) pm.getClass().getMethod("isScreenOn").invoke(pm);
	}

	protected static boolean isViewShown(View view) {
		return view != null && view.isShown();
	}

	protected static boolean isSizeValid(View view) {
		return view.getWidth() > 15 && view.getHeight() > 15;
	}

	public static int checkExposure(View view) throws Exception {
		Context context = view.getContext();
		if (!isScreenOn(context)) {
			return RESULT_SCREEN_OFF;
		}

		// 检查控件是否在窗口上显示
		if (!isViewShown(view)) {
			return RESULT_NOT_SHOWN;
		}

		// 检查控件尺寸
		if (!isSizeValid(view)) {
			return RESULT_TOO_SMALL;
		}

		// 检查控件可见度
		if (!isVisibleEnough(view, 20)) {
			return RESULT_LOW_VISIBILITY;
		}

		return RESULT_OK;
	}

	public static boolean isExposed(final View target) {
		try {
			if (ExposureUtils.checkExposure(target) == ExposureUtils.RESULT_OK) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
