/*
 * Shows the app's about page: the version name, entry points to three web pages, and a manual
 * update check. onCreate reads a persisted "needupdate" flag to choose which update icon to show,
 * and sizes scrolling to the content. A click on the update row opens a loading dialog and calls
 * check2345Update, which registers an UpdateListener with the shared UpdateManager. Each callback
 * closes that dialog; all but noUpdate also save "needupdate" as "yes" and swap the icons, so the
 * page shows the same icon after a restart.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.AppVersionUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.ScreenUtils;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.update.UpdateListener;
import com.zalrevio.tools.update.UpdateManager;
import com.zalrevio.tools.update.UpdateResponse;
import com.zalrevio.view.CustomScrollView;
import com.zalrevio.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity {
	// variables	
	private TextView mVersion;

	private ImageView backBt = null;

	private RelativeLayout btVersionUpdate = null;
	/**
	 * Exactly one of these two icons is visible; a found update hides the check icon and shows the
	 * new-version icon.
	 */
	View imgCheckNewVersion = null;
	View imgHaveNewVersion = null;
	private RelativeLayout btAskGuanWang = null;
	private RelativeLayout btAskComputer = null;
	private RelativeLayout btAskMobile = null;
	/**
	 * Created fresh on each update click; it may be closed by the early return in check2345Update,
	 * by any listener callback, or by onStop.
	 */
	LoadingDialog progressDialog = null;

	PreferenceHelper sp = null;
	private RelativeLayout aboutTitle = null;
	private LinearLayout content = null;
	private CustomScrollView scrollView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		StatusBarUtils.applyTitleBarStyle(findViewById(R.id.title_layout));
		
		mVersion = (TextView) findViewById(R.id.tv_version);
		
		backBt = (ImageView) findViewById(R.id.about_us_back);

		btVersionUpdate = (RelativeLayout) findViewById(R.id.about_us_new_version_update);
		imgCheckNewVersion = findViewById(R.id.about_us_check_update);
		imgHaveNewVersion = findViewById(R.id.about_us_new_version);
		btAskGuanWang = (RelativeLayout) findViewById(R.id.about_us_guan_wang);
		btAskComputer = (RelativeLayout) findViewById(R.id.about_us_diannao);
		btAskMobile = (RelativeLayout) findViewById(R.id.about_us_mobile);

		OnButtonClick btClick = new OnButtonClick();
		backBt.setOnClickListener(btClick);
		btVersionUpdate.setOnClickListener(btClick);
		btAskGuanWang.setOnClickListener(btClick);
		btAskComputer.setOnClickListener(btClick);
		btAskMobile.setOnClickListener(btClick);

		sp = PreferenceHelper.getInstance(getApplicationContext());
		// Only the exact string "yes" swaps the icons; a missing key leaves the layout's default
		// visibility.
		if (sp.getString("needupdate") != null
				&& sp.getString("needupdate").equals("yes")) {
			imgCheckNewVersion.setVisibility(View.GONE);
			imgHaveNewVersion.setVisibility(View.VISIBLE);
		}
		
		String displayText = "版本 : " + AppVersionUtils.getVersionName(mContext);
		mVersion.setText(displayText);
		
		content = (LinearLayout) findViewById(R.id.sc_view_content);
		scrollView = (CustomScrollView) findViewById(R.id.sc);
		aboutTitle = (RelativeLayout) findViewById(R.id.title_layout);
		content.findViewById(R.id.about_logo).setVisibility(View.VISIBLE);
		((TextView)aboutTitle.findViewById(R.id.about_product_title)).setText(R.string.product_about);

		// 内容高度超过可用高度时才允许滚动
		int contentHeight = ScreenUtils.getViewHeight(content, 1);
		// Available height is the screen minus the status bar and the title bar, the space the
		// scroll view can show without scrolling.
		int screenHegiht = ScreenUtils.getScreenHeight(this, 1) 
				- ScreenUtils.getDimension(this, "status_bar_height")
				- ScreenUtils.getViewHeight(aboutTitle, 1);
		// The 5% margin keeps content that barely overflows fixed, e.g. with 1000 px available,
		// 1040 px of content stays fixed while 1060 px can scroll.
		if (contentHeight > screenHegiht * 1.05f) {
			scrollView.setCanScroll(true);
		} else {
			scrollView.setCanScroll(false);
		}
	}

	/**
	 * 检测更新
	 * @param isClick 是否点击
	 */
	private void check2345Update(boolean isClick) {
		// A stored time of 0 means no check has been recorded yet. The current time is saved then,
		// so the very first automatic call falls inside the window; a click always checks.
		long lastUpdateTime = sp.getLong("last_check_update_time", 0);
		long currentTime = System.currentTimeMillis();
		// The stored time is written only here, so later checks measure against the first recorded
		// check rather than the most recent one.
		if (lastUpdateTime == 0) {
			lastUpdateTime = currentTime;
			sp.putLong("last_check_update_time", currentTime);
		}
		// 一个月检测一次
		if (!isClick && Math.abs(currentTime - lastUpdateTime)	<= (1000L * 60L * 60L * 24L * 30)) {
			// 不需要检测才关闭弹框，如果需要检测关闭弹框在回调函数控制
			if (mContext != null && !((Activity) mContext).isFinishing()) {
				// Checking isFinishing before dismiss keeps the dialog from being closed against
				// an activity that is already going away.
				if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			}
			return;
		}
		// UpdateManager reports the check result through exactly one of these callbacks; a null
		// response in needUpdate, forceUpdate or ingnored leaves the dialog open until onStop.
		UpdateListener updateListener = new UpdateListener() {
			@Override
			public void needUpdate(UpdateResponse updateResponse) {
				if (updateResponse != null) {
					UpdateManager.getInstance().showUpdateActivity(AboutUsActivity.this, updateResponse);
					// Saving the flag here is what lets onCreate show the new-version icon on
					// later visits.
					sp.putString2("needupdate", "yes");
					imgCheckNewVersion.setVisibility(View.GONE);
					imgHaveNewVersion.setVisibility(View.VISIBLE);
					if (mContext != null && !((Activity) mContext).isFinishing()) {
						if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void noUpdate(UpdateResponse updateResponse) {
				Toast.makeText(AboutUsActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
				// Unlike the other callbacks, this one closes the dialog without checking whether
				// the activity is finishing.
				if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			}

			@Override
			public void forceUpdate(UpdateResponse updateResponse) {
				if (updateResponse != null) {
					if (mContext != null && !((Activity) mContext).isFinishing()) {
						if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					}
					sp.putString2("needupdate", "yes");
					imgCheckNewVersion.setVisibility(View.GONE);
					imgHaveNewVersion.setVisibility(View.VISIBLE);

					UpdateManager.getInstance().showUpdateActivity(AboutUsActivity.this, updateResponse);
				}
			}

			@Override
			public void ingnored(UpdateResponse updateResponse) {
				// 用户选择忽略更新
				if (updateResponse != null) {
					imgCheckNewVersion.setVisibility(View.GONE);
					imgHaveNewVersion.setVisibility(View.VISIBLE);
					if (mContext != null && !((Activity) mContext).isFinishing()) {
						if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					}
					UpdateManager.getInstance().showUpdateActivity(AboutUsActivity.this, updateResponse);
					try {
						sp.putString2("needupdate", "yes");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The listener and setCanIgnore must be set before checkUpdate so the result reaches this
		// activity with ignoring turned off.
		UpdateManager.getInstance().setListener(updateListener);
		UpdateManager.getInstance().setCanIgnore(false);
		UpdateManager.getInstance().checkUpdate(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();

		// The paired MobclickAgent calls are mirrored in onPause by onPageEnd and onPause.
		// Keep both pairs matched when editing either one.
		MobclickAgent.onPageStart("AboutUsActivity");
		MobclickAgent.onResume(this);
		Statistics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUsActivity");
		MobclickAgent.onPause(this);
		Statistics.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes a dialog that is still open when the page leaves the screen, for example while a
		// check is still running.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish comes before the exit animation so the page slides out to the bottom,
			// matching the back button's behaviour.
			finish();
			this.overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
			return true;
		}

			return super.onKeyDown(keyCode, event);
		
	}

	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views are matched by identity against the fields set in onCreate, so every listened
			// view needs its own branch here.
			if (v == backBt) {// 设置返回按钮
				finish();
				AboutUsActivity.this.overridePendingTransition(R.anim.keep_position,
						R.anim.slide_out_bottom);
			} else if (v == btVersionUpdate) {
				// With no connection, no dialog is created and no check starts.
				if (!NetStateUtils.isHttpConnected(AboutUsActivity.this)) {
					Toast.makeText(AboutUsActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = LoadingDialog.getProgressDialog(AboutUsActivity.this, "检查更新",
					"正在检测更新，请稍候...");
					if (mContext != null && !((Activity) mContext).isFinishing()) {
						progressDialog.show();
					}
					// The shown caller always passes true, so the click skips the 30-day window
					// and always runs a check.
					check2345Update(true);
				}
			} else if (v == btAskGuanWang) {
				// 页面跳转
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Each web entry opens WebViewActivity with the same extra keys; only the title
				// and the address differ, and sharing is turned off.
				intent.setClass(AboutUsActivity.this, WebViewActivity.class);
				intent.putExtra("Title", "天气王官网");
				intent.putExtra("URL", "http://weather.example/app");
				intent.putExtra("Data", "");
				intent.putExtra("ShowShare", false);
				startActivity(intent);
				AboutUsActivity.this.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.keep_position);
			} else if (v == btAskComputer) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(AboutUsActivity.this, WebViewActivity.class);
				intent.putExtra("URL", "http://weather.example/?vmod=pc");
				intent.putExtra("Title", "电脑版");
				intent.putExtra("Data", "");
				intent.putExtra("ShowShare", false);
				startActivity(intent);
				AboutUsActivity.this.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.keep_position);

			} else if (v == btAskMobile) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(AboutUsActivity.this, WebViewActivity.class);
				intent.putExtra("URL", "http://m.weather.example/");
				intent.putExtra("Title", "手机网页版");
				intent.putExtra("Data", "");
				intent.putExtra("ShowShare", false);
				startActivity(intent);
				AboutUsActivity.this.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.keep_position);
			}
		}
	}

}
