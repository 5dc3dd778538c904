/*
 * Handles the response to an information-flow page request for OneDayFragment, keeping the shared
 * item list and the page counter in infoFlowManager. play decrypts the body when AesCipher can and
 * parses it with fastjson. Depending on the error code, it then appends a page, marks the end of
 * the flow, or turns the feature off. prepare shows a network-error toast. Most paths end the pull
 * refresh and call fillWeatherList to redraw.
 */
package com.zalrevio.mainpage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.R;
import com.zalrevio.bean.InformationFlowInfo;
import com.zalrevio.callback.AesCipher;
import com.zalrevio.callback2.RingCallback;
import com.zalrevio.informationflow.InformationFlowCache;
import com.zalrevio.informationflow.InformationFlowHelper;
import com.zalrevio.pulltorefresh.library.PullToRefreshBase;
import com.zalrevio.tools.LogUtil;

import java.util.List;

class InfoFlowCallback implements RingCallback {
	final OneDayFragment owner;
 final List list;

	InfoFlowCallback(OneDayFragment fragment, List list) {
		owner = fragment;
		this.list = list;
	}

	@Override
	public void play(String value) {
		if (TextUtils.isEmpty(value)) {
			owner.pullRefreshList.onRefreshComplete();
			owner.setPullState(1);
			owner.fillWeatherList();
			return;
		}
		AesCipher cci = new AesCipher();
		String json = value;
		// When decrypt returns null, the raw value is parsed as it is.
		byte[] aesByte = cci.decrypt(value);
		if (aesByte != null) {
			json = new String(aesByte);
		}
		InformationFlowInfo info = null;
		try {
			info = JSON.parseObject(json, InformationFlowInfo.class);
		} catch (Exception e) {
			owner.pullRefreshList.onRefreshComplete();
			owner.setPullState(1);
			owner.fillWeatherList();
			e.printStackTrace();
		}
		if (info != null) {
			String reCode = info.getText();
			LogUtil.log("feng", "信息流请求回的状态：" + info.getError());
			if (!TextUtils.isEmpty(reCode) && reCode.equals("success") && info.getError() == 1) {
				LogUtil.log("feng", "当前时间－－－－－－" + owner.infoFlowManager.getFirstLoadTime(owner.activity));
				// Page 1 means a fresh load, so the cache, the memory and the list are cleared
				// before the new items go in.
				if (owner.infoFlowManager.getPage(owner.activity) == 1) {
					owner.infoFlowManager.resetCache(owner.activity);
					owner.infoFlowManager.clearMemory();
					list.clear();
					LogUtil.log("feng", "数据清除成功－－－－－－－：");
				}
				// Items are tagged with the page they came from. The whole list is saved, and then
				// the page counter is advanced.
				list.addAll(InformationFlowHelper.setPageForAll(owner.infoFlowManager.getPage(owner.activity), info.getData()));
				owner.infoFlowManager.saveDetails(owner.activity, list);
				owner.infoFlowManager.setPage(owner.activity, (owner.infoFlowManager.getPage(owner.activity) + 1));
				// Once page 4 succeeds, the counter is 5, so state 4 is set and the mode drops to
				// pull-from-start only.
				if (owner.infoFlowManager.getPage(owner.activity) > 4) {
					owner.pullRefreshList.onRefreshComplete();
					owner.setPullState(4);
					owner.fillWeatherList();
					owner.pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					owner.pullRefreshList.onRefreshComplete();
					owner.setPullState(1);
					owner.fillWeatherList();
				}
			} else if (info.getError() == -3) {
				owner.pullRefreshList.onRefreshComplete();
				owner.setPullState(4);
				owner.fillWeatherList();
			} else if (info.getError() == -2) {
				owner.pullRefreshList.onRefreshComplete();
				InformationFlowCache.getInstance().setServerOpen(owner.activity, false);
				owner.pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (owner.errorInfo != null) {
					owner.errorInfo = null;
				}
				owner.infoFlowManager.resetCache(owner.activity);
				owner.infoFlowManager.clearMemory();
				owner.fillWeatherList();
			}
		} else {
			owner.pullRefreshList.onRefreshComplete();
			owner.setPullState(1);
			owner.fillWeatherList();
		}
	}

	@Override
	public void prepare(String value) {
		owner.pullRefreshList.onRefreshComplete();
		owner.setPullState(1);
		if (owner.activity != null) {
			owner.showToast(owner.activity.getResources().getString(R.string.pull_to_refresh_pull_label_network_error));
		}
		owner.fillWeatherList();
	}
}
