/*
 * Builds a help page for home screen widgets. onCreate finds the views, sizes the guide image from
 * the screen width, and fills the two question and answer pairs with the device's widget term and
 * colored HTML. It hides the Xiaomi guide and button except on MIUI devices where isMiuiV6 is
 * false. One OnButtonClick instance handles the back icon, the settings button and the guide
 * image; the latter two open the MIUI permission editor through startPermissForMIUI. The back key
 * and back icon both finish with the same push-right animation, and onResume and onPause pair the
 * page's analytics start and end calls.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.SystemUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Widget help screen. The question text uses the device's widget label (SystemUtils.deviceCategory), and the second answer
 * plus the Xiaomi settings entry depend on whether the device runs MIUI.
 */
public class ShowWidgetHelp extends Activity {

	/**
	 * 返回按钮
	 */
	ImageView btBack = null;

	/**
	 * 小部件名字
	 */
	String toolName = "小組件";
	TextView helpQuestion1Text = null;

	TextView helpAnswer1Text = null;

	TextView helpQuestion2Text = null;

	TextView helpAnswer2Text = null;

	View xiaomiGuideView = null;
	
	Button btGoSetting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_help_layout2);
		helpQuestion1Text = (TextView) findViewById(R.id.question_1_txt);
		helpAnswer1Text = (TextView) findViewById(R.id.question_1_answer);

		helpQuestion2Text = (TextView) findViewById(R.id.question_2_txt);
		helpAnswer2Text = (TextView) findViewById(R.id.question_2_answer);

		xiaomiGuideView = (View) findViewById(R.id.go_to_xiaomi_img);
		
		btGoSetting = (Button)findViewById(R.id.bt_go_setting);
		
		btBack = (ImageView) findViewById(R.id.widget_help_back);
		
		DisplayMetrics dm = getDisplaySize();
		// The guide image width is the screen width less 20dp, and its height keeps a 520:193
		// ratio with integer division. For example, 1080px at density 3 gives 1080 - 60 = 1020,
		// and 1020 * 193 / 520 = 378.
		int width = (dm.widthPixels - DensityUtils.dip2px(getApplicationContext(), 20f));
		int height = width * 193 / 520;
		// Only the height is set, on the existing layout params, before the first layout pass.
		xiaomiGuideView.getLayoutParams().height = height;

		// Replaces the default label before any text is built from it.
		toolName = SystemUtils.deviceCategory();
		helpQuestion1Text.setText("为什么" + toolName + "列表中没有天气王？");
		String str = "应用装在SD卡中无法使用桌面"
				+ toolName
				+ "。请在<font color=\"#00a0e9\">设置的应用管理处</font>，将天气王移至<font color=\"#00a0e9\">手机内存</font>";
		helpAnswer1Text.setText(Html.fromHtml(str));

		helpQuestion2Text.setText("为什么桌面" + toolName + "的时间不走了？");
		// This Xiaomi-specific answer stands only when the check below does not replace it.
		helpAnswer2Text.setText(Html.fromHtml("因为天气王后台被<font color=\"#00a0e9\">误清理</font>，请在小米手机中打开该开关，保证长时间正常使用。"));

		OnButtonClick onClick = new OnButtonClick();
		btBack.setOnClickListener(onClick);
		btGoSetting.setOnClickListener(onClick);
		xiaomiGuideView.setOnClickListener(onClick);
		// Non-MIUI devices and those where isMiuiV6 is true get the generic whitelist answer, and
		// both entry points to startPermissForMIUI are hidden.
		if (!SystemUtils.isMiui(this) || SystemUtils.isMiuiV6(this)) {
			helpAnswer2Text.setText(Html.fromHtml("因为天气王后台被安全软件<font color=\"#00a0e9\">误清理</font>。请将天气王加入安全软件内存清理<font color=\"#00a0e9\">白名单</font>。"));
			xiaomiGuideView.setVisibility(View.GONE);
			btGoSetting.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the MIUI app permission editor in the settings package for this app's uid. Any
	 * failure, including a device without that activity, is printed and nothing opens.
	 */
	public static void startPermissForMIUI(Context context) { 
      PackageManager pm = context.getPackageManager(); 
      PackageInfo pInfo = null;
      try { 
          pInfo = pm.getPackageInfo(context.getPackageName(), 0); 
          Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR"); 
          i.setClassName("com.android.settings", 
                      "com.miui.securitycenter.permission.AppPermissionsEditor"); 
          i.putExtra("extra_package_uid", pInfo.applicationInfo.uid); 
          context.startActivity(i);
      } catch (PackageManager.NameNotFoundException e) { 
              e.printStackTrace(); 
      } catch (Exception e) { 
          e.printStackTrace(); 
      } 
  } 
	
	/**
	 * 获取屏幕的尺寸
	 * @return
	 */
	public DisplayMetrics getDisplaySize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result =  false;
		// The back key is consumed and closes the page with the same animation as the back icon;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one ended in onPause so the analytics can pair the two
		// calls.
		MobclickAgent.onPageStart("ShowWeatherHelp");
		MobclickAgent.onResume(this);
		Statistics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShowWeatherHelp");
		MobclickAgent.onPause(this);
		Statistics.onPause(this);
	}
	
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The settings button and the guide image act the same, and each click also logs a
			// guide event.
			if (v == btGoSetting || v == xiaomiGuideView) {
				startPermissForMIUI(ShowWidgetHelp.this);
				MobclickAgent.onEvent(ShowWidgetHelp.this, "Guide_Mi_selfStart");
			} else if (v == btBack) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}

}
