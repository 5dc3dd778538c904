/*
 * Adds AddWidgetFragment's footer late, running before each draw of the container. Once the child
 * at index*2 is visible, the footer's height is set to match its parent. On the first pass where
 * the container has a height, the footer is added, with the disconnected notice shown when the
 * network check runs and fails. The listener returns true, so every draw goes ahead, and it stays
 * registered.
 */
package com.zalrevio.mainpage;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zalrevio.R;
import com.zalrevio.http.NetStateUtils;

class PreDrawAddViewListener implements ViewTreeObserver.OnPreDrawListener {
	final AddWidgetFragment owner;
 final int index;
 final View view;
 final boolean skipNetCheck;
 boolean firstPass;
 boolean pendingLayout;

	PreDrawAddViewListener(AddWidgetFragment addWidgetFragment, int index, View view, boolean skipNetCheck) {
		owner = addWidgetFragment;
		this.index = index;
		this.view = view;
		this.skipNetCheck = skipNetCheck;
		firstPass = true;
		pendingLayout = true;
	}

	@Override
	public boolean onPreDraw() {
		try {
			// getChildAt returns null for an index out of range. The resulting exception is caught
			// below, so that pass does nothing.
			View child = owner.widgetContainer.getChildAt(index * 2);
			if (pendingLayout && child.getVisibility() == View.VISIBLE) {
				pendingLayout = false;
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = -1;
				view.requestLayout();
			}
			// firstPass keeps the footer from being added more than once.
			if (firstPass && owner.widgetContainer.getHeight() > 0) {
				firstPass = false;
				if (!skipNetCheck && !NetStateUtils.isHttpConnected(owner.activity)) {
					view.findViewById(R.id.net_disconnect).setVisibility(View.VISIBLE);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
				owner.widgetContainer.addView(view, params);
			}
		} catch (Exception e) {
		}
		return true;
	}
}
