package com.zalrevio.mainpage;

import android.view.View;
import android.view.ViewTreeObserver;

import com.zalrevio.R;
import com.zalrevio.tools.SystemUtils;

class GlobalLayoutPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TodayWeatherPager host;

	GlobalLayoutPaddingListener(TodayWeatherPager pager) {
		host = pager;
	}

	@Override
	public void onGlobalLayout() {
		if (host.mContentUpdated) {
			int footerBottom = host.mFooterView.getBottom();
			int footerTop = host.mFooterView.getTop();
			// A bottom of 0 means the footer has not been laid out yet. The flag stays set, so the
			// next layout tries again.
			if (footerBottom != 0) {
				int targetPadding = (int) (30.0f * host.mDensity);
				int screenHeight = SystemUtils.getDisplayMetrics(host.activity).heightPixels;
				// Space left below the footer, keeping 90dp in reserve. Example: density 2, a 1920
				// px screen and footer bottom at 1500 give 1920-1500-180 = 240; with a padding top
				// of 0, the padding becomes min(240, 60) = 60.
				int availableSpace = screenHeight - footerBottom - (int) (90.0f * SystemUtils.getDisplayMetrics(host.activity).density);
				View copyright = host.mFooterView.findViewById(R.id.copyright);
				if (availableSpace > 0) {
					int currentPadding = availableSpace + copyright.getPaddingTop();
					if (currentPadding > targetPadding) {
						currentPadding = targetPadding;
					}
					copyright.setPadding(0, currentPadding, 0, (int) (host.mDensity * 20.0f));
				} else {
					copyright.setPadding(0, targetPadding, 0, (int) (host.mDensity * 20.0f));
				}
				host.mContentUpdated = false;
			}
		}
	}
}
