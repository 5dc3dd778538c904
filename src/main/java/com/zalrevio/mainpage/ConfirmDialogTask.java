/*
 * Shows a "提示" confirm dialog about a BaseArea. Its confirm button reads 添加 (add) when addMode is
 * set and 切换 (switch) otherwise. The confirm and cancel listeners each receive this task, so they
 * can read message, addMode and area.
 */
package com.zalrevio.mainpage;

import android.view.Gravity;

import com.zalrevio.bean.BaseArea;
import com.zalrevio.view.WeatherDialog;

class ConfirmDialogTask implements Runnable {
	final WeatherMainFragment owner;
 final String message;
 final boolean addMode;
 final BaseArea area;

	ConfirmDialogTask(WeatherMainFragment fragment, String message, boolean addMode, BaseArea area) {
		owner = fragment;
		this.message = message;
		this.addMode = addMode;
		this.area = area;
	}

	@Override
	public void run() {
		WeatherDialog dialog = new WeatherDialog(owner.activity)
		.setTitleText("提示")
		.setContentText(message, 16)
		.setConfirmButtonText(addMode ? "添加" : "切换", WeatherDialog.WeatherButtonStyle.WEATHER_BUTTON_STYLE_BLUE)
		.setCancelButtonText("取消")
		.setContentGravity(Gravity.CENTER)
		.setOnConfirmListener(new AutoLocationConfirmListener2(this))
		.setOnCancelListener(new LocationPromptAddListener(this));
		// This listener is set on the dialog after the builder chain, separately from the
		// cancel-button listener.
		dialog.setOnCancelListener(new AutoLocationCancelListener2(this));
		dialog.show();
	}
}
