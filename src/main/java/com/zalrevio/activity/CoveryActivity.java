/*
 * Hand-off screen that starts NewMainActivity on every path and finishes at once. A plain launcher
 * start opens the main screen with no extras. Any other start copies the action and a fixed set of
 * push, notification and view extras onto the new intent.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CoveryActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// Counts as a launcher start only when the action is MAIN, the categories include
			// LAUNCHER, and there are either no extras or extras holding the "profile" key.
			boolean isLauncherStart = "android.intent.action.MAIN".equals(intent.getAction()) && intent.getCategories() != null && intent.getCategories().contains("android.intent.category.LAUNCHER") && (intent
					.getExtras() == null || intent.getExtras().keySet()
					.contains("profile"));
			// 从桌面图标启动时直接进入主页，否则转发参数
			if (isLauncherStart) {
				startActivity(new Intent(this, NewMainActivity.class));
				finish();
			} else {
				String pushType = intent.getStringExtra("push_type");
				String redirectCityId = intent.getStringExtra("redirect_city_id");
				boolean isNotification = intent.getBooleanExtra("isNotification", false);
				boolean isPush = intent.getBooleanExtra("isPush", false);
				boolean jumpToClock = intent.getBooleanExtra("jump_to_2345_alarm_clock", false);
				boolean showLunarView = intent.getBooleanExtra("lunarView", false);
				Intent mainIntent = new Intent(this, NewMainActivity.class);
				mainIntent.setAction(intent.getAction());
				mainIntent.putExtra("push_type", pushType);
				mainIntent.putExtra("redirect_city_id", redirectCityId);
				mainIntent.putExtra("isNotification", isNotification);
				mainIntent.putExtra("isPush", isPush);
				mainIntent.putExtra("jump_to_2345_alarm_clock", jumpToClock);
				mainIntent.putExtra("lunarView", showLunarView);
				// The "feng" extra is sent as null on every forwarded start.
				mainIntent.putExtra("feng", (String) null);
				startActivity(mainIntent);
				finish();
			}
		} else {
			startActivity(new Intent(this, NewMainActivity.class));
			finish();
		}
	}

	/**
	 * Back presses do nothing while this screen is up; it finishes on its own right after starting
	 * the main screen.
	 */
	@Override
	public void onBackPressed() {

	}

}
