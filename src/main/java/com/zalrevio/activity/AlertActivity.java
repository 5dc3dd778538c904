/*
 * Shows a full-screen, one-time tip about adding the widget, then hands off to the main screen on
 * later launches. The "add_widget_alert" preference records that the tip was shown. On first
 * launch the dialog appears and the flag is saved. Afterwards the activity starts NewMainActivity
 * and finishes straight away. Closing the dialog in any way finishes the activity.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.view.WidgetDialog;

public class AlertActivity extends Activity{
	private static final String MESSAGE_FOOTER = "<font color=\"#666666\">详情见</font>"
			+ "<strong color=\"#333333\">“使用帮助”</strong>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 取消状态栏 */  
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// The no-title feature is requested before any content is set, which Android requires
		// before a window's decor is created.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		boolean isFirst = PreferenceHelper.getInstance(AlertActivity.this).getBoolean("add_widget_alert", false);
		try {
			// The flag is saved only after alertDialog returns; if it throws, the catch skips the
			// write, so the tip is tried again next launch.
			if(!isFirst) {
				alertDialog();
				PreferenceHelper.getInstance(AlertActivity.this).putBoolean("add_widget_alert", true);
			}else {
				Intent mainIntent = new Intent(this, NewMainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void alertDialog(){
		String title = getResources().getString(R.string.dialog_auto_start_message1);
		// Replaces every occurrence of that word in the resource text with the value returned by
		// SystemUtils.deviceCategory.
		title = title.replace("小组件", SystemUtils.deviceCategory());
		new WidgetDialog(AlertActivity.this).setMessageTitle(title)
			.setMessageAddition(Html.fromHtml(MESSAGE_FOOTER)).setTitleText("温馨提示")
			.setConfirmButtonText("查看帮助").setCancelButtonText("知道了").setShowCancelButton(true)
			.setShowCloseButton(true).setOnConfirmListener(new WidgetDialog.OnDialogClickListener() {
				@Override
				public void onClick(WidgetDialog dialog) {
					Statistics.onEvent(getApplicationContext(), "添加widget对话框_看一下_点击");
					Intent intent = new Intent(getApplicationContext(), UserHelperActivity.class);
					AlertActivity.this.startActivity(intent);
					
				}
			}).setOnCancelListener(new WidgetDialog.OnDialogClickListener() {
				@Override
				public void onClick(WidgetDialog dialog) {
					Statistics.onEvent(getApplicationContext(), "添加widget对话框_知道了_点击");
				}
			}).setOnDissmissListener(new WidgetDialog.OnDialogClickListener() {
				
				@Override
				public void onClick(WidgetDialog dialog) {
					// The dismiss listener ends this activity whichever button closed the dialog,
					// so no empty full-screen window is left behind.
					AlertActivity.this.finish();
				}
			}).show();
	}
}
