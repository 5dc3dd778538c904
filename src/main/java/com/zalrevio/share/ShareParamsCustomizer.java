/*
 * Per-platform hook that the one-key share flow calls before sending. WeChat Moments gets the
 * title set, Sina Weibo gets the local image path in place of an image URL, and short messages
 * have their image path removed.
 */
package com.zalrevio.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.moments.WechatMoments;

final class ShareParamsCustomizer implements ShareContentCustomizeCallback {
		
		final String title;
		final String imagePath;

		ShareParamsCustomizer(String title, String imagePath) {
			this.title = title;
			this.imagePath = imagePath;
		}
		
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (WechatMoments.NAME.equals(platform.getName())) {
				paramsToShare.setTitle(title);
			}
			if (SinaWeibo.NAME.equals(platform.getName())) {
				// The URL is cleared so that only the local file at imagePath remains set as the
				// image.
				paramsToShare.setImageUrl(null);
				paramsToShare.setImagePath(imagePath);
			}
			if (ShortMessage.NAME.equals(platform.getName())) {
				paramsToShare.setImagePath(null);
			}
		}
	}
