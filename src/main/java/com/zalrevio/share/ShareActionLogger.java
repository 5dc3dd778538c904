/*
 * Share result listener that only logs. Each completion, error or cancel is written under the
 * sharedev tag with the action code and platform name, and failures also include the throwable's
 * message.
 */
package com.zalrevio.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.zalrevio.tools.LogUtil;

import java.util.HashMap;

final class ShareActionLogger implements PlatformActionListener {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			LogUtil.log("sharedev",
					"onComplete == " + action + ", platform= " + platform.getName());
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			LogUtil.log("sharedev", "onError == " + action + ", platform= "
					+ platform.getName() + ", throwable="
					+ t.getLocalizedMessage());
		}

		@Override
		public void onCancel(Platform platform, int action) {
			LogUtil.log("sharedev",
					"onCancel == " + action + ", platform= " + platform.getName());
		}
	}
