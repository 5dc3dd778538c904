/*
 * Shows an update dialog built from the UpdateResponse passed in the launching intent, in one of
 * two modes: install a file that is already downloaded, or download the new version. initValue
 * must run before initView, because initView reads mReponse, isInstall and canIgnore to build the
 * text and labels. Tapping OK tells the callback taken from UpdateManager and starts
 * UpdateDownloadService with the same response; cancel or close calls onNoUpdate instead. When the
 * activity is destroyed with the ignore box checked, the response's version is saved under
 * "update_ignored_version".
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.services.UpdateDownloadService;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.Md5Utils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StoragePathHelper;
import com.zalrevio.tools.update.UpdateCallback;
import com.zalrevio.tools.update.UpdateManager;
import com.zalrevio.tools.update.UpdateResponse;

import java.io.File;
import java.text.DecimalFormat;

public class UpdateActivity extends Activity implements View.OnClickListener {

	ImageView umeng_update_wifi_indicator;
	CheckBox umeng_update_id_check;
	Button umeng_update_id_cancel;
	Button umeng_update_id_ok;
	TextView umeng_update_content;
	Button umeng_update_id_close;
	/**
	 * Starts as true, but initValue always sets it before any view reads it.
	 */
	boolean isInstall = true;
	private TextView mInstallText;
	UpdateResponse mReponse;
	boolean canIgnore;
	private Boolean isUmengUpdate;
	private TextView mTitle;
	UpdateCallback mCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);

		LogUtil.log("jy", "UpdateActivityStart" + System.currentTimeMillis());

		initValue();

		initView();
		LogUtil.log("jy", "UpdateActivityEnd" + System.currentTimeMillis());
	}

	private void initView() {
		umeng_update_wifi_indicator = (ImageView) findViewById(R.id.umeng_update_wifi_indicator);
		umeng_update_id_check = (CheckBox) findViewById(R.id.umeng_update_id_check);
		umeng_update_id_cancel = (Button) findViewById(R.id.umeng_update_id_cancel);
		umeng_update_id_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		umeng_update_content = (TextView) findViewById(R.id.umeng_update_content);
		umeng_update_id_close = (Button) findViewById(R.id.umeng_update_id_close);
		mInstallText = (TextView) findViewById(R.id.update_install);
		mTitle = (TextView) findViewById(R.id.title);

		umeng_update_wifi_indicator.setVisibility(View.INVISIBLE);
		umeng_update_id_cancel.setOnClickListener(this);
		umeng_update_id_ok.setOnClickListener(this);
		umeng_update_id_close.setOnClickListener(this);

		StringBuilder sb = new StringBuilder();
		if (mReponse != null) {
			String version = mReponse.getUser_version();
			if (!TextUtils.isEmpty(version)) {
				sb.append("最新版本：" + version + "\n");
			}

			if (!TextUtils.isEmpty(mReponse.getFilename())) {
				// In install mode the size is left out, since the file is already on the device.
				if (isInstall) {
					sb.append("最新版本已下载，是否安装？" + "\n\n");
				} else {
					String filesize = mReponse.getFilesize();
					double size = 0;
					if (!TextUtils.isEmpty(filesize)) {
						// Turns the byte count into megabytes by dividing by 1024 twice; for
						// example, 3,670,016 gives 3.5, which the "#.#" format shows as "3.5", and
						// 5,242,880 gives 5.0, shown as "5".
						size = DensityUtils.parseFileSize(filesize, 0L) / 1024.0 / 1024.0;
					}
					// The size stays 0 when filesize is empty or parses to zero, so the size line
					// is left out.
					if (size > 0) {
						sb.append("最新版大小：" + new DecimalFormat("#.#").format(size) + "M\n\n");
					}

				}
			}

			String updatelog = mReponse.getUpdatelog();
			if (!TextUtils.isEmpty(updatelog)) {
				sb.append("更新内容\n");
				sb.append(updatelog + "\n");
			}
			umeng_update_content.setText(sb.toString());
		} else {
			umeng_update_content.setVisibility(View.INVISIBLE);
		}

		// The ignore checkbox is offered only when the caller passed canIgnore as true.
		umeng_update_id_check.setVisibility(canIgnore ? View.VISIBLE : View.GONE);

		if (isInstall) {
			mInstallText.setVisibility(View.VISIBLE);
			mTitle.setText("安装新版本");
			umeng_update_id_ok.setText("立即安装");
		} else {
			mInstallText.setVisibility(View.GONE);
			mTitle.setText("发现新版本");
			umeng_update_id_ok.setText(R.string.UMUpdateNow);
		}

	}

	private void initValue() {
		mReponse = (UpdateResponse) getIntent().getSerializableExtra("response");
		String path = StoragePathHelper.getStorageDirPath(this) + File.separator + "weather2345" + File.separator
				+ "update";
		// The downloaded file is looked for under the storage directory, then weather2345/update/,
		// then the file name from the response.
		path = path + File.separator + mReponse.getFilename();
		File file = new File(path);
		// Install mode needs three things: the file exists, the response has an MD5, and that MD5
		// equals the file's computed MD5. A partial or altered download fails the check and falls
		// back to download mode.
		if (file.exists() && !TextUtils.isEmpty(mReponse.getMd5()) && mReponse.getMd5().equals(Md5Utils.getFileMd5(file))) {
			isInstall = true;
		} else {
			isInstall = false;
		}

		isUmengUpdate = getIntent().getBooleanExtra("isUmengUpdate", false);
		canIgnore = getIntent().getBooleanExtra("canIgnore", false);
		// The callback comes from the UpdateManager singleton and may be null, which is why every
		// use checks it first.
		mCallback = UpdateManager.getInstance().getCallback();

	}

	@Override
	public void onClick(View v) {
		if (v == umeng_update_id_ok) {
			if (mCallback != null) {
				mCallback.onNeedUpdate();
			}
			// The service is started in both modes with the same response; only the statistics
			// event label differs by mode.
			Intent updateDownloadIntent = new Intent(this, UpdateDownloadService.class);
			updateDownloadIntent.putExtra("response", mReponse);
			startService(updateDownloadIntent);
			if (isInstall) {
				Statistics.onEvent(getApplicationContext(), "安装新版本_立即安装");
			} else {
				Statistics.onEvent(getApplicationContext(), "发现新版本_立即更新");
			}
		} else if (v == umeng_update_id_cancel || v == umeng_update_id_close) {
			if (mCallback != null) {
				LogUtil.log("LXL", "以后再说");
				mCallback.onNoUpdate();
			}
			if (isInstall) {
				Statistics.onEvent(getApplicationContext(), "安装新版本_以后再说");
			} else {
				Statistics.onEvent(getApplicationContext(), "发现新版本_以后再说");
			}
		}
		// Any handled click closes the dialog, whichever choice was made.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check is done here, not in onClick, so the ignore choice is saved however the dialog
		// closes, including the back key. It stores getVersion(), not the user_version shown in
		// the text.
		if (umeng_update_id_check != null && umeng_update_id_check.isChecked()) {
			if (mCallback != null) {
				mCallback.onForceUpdate();
			}
			PreferenceHelper.getInstance(getApplicationContext()).putString2("update_ignored_version",
					mReponse.getVersion());
		}
	}
}
