/*
 * Common base for the app's screens. onCreate applies the status-bar styling and keeps the
 * activity as mContext. Toasts go through one shared Toast posted on mHandler. The back key closes
 * the screen with a slide-out-to-bottom animation, which subclasses may override.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zalrevio.R;
import com.zalrevio.tools.StatusBarUtils;

public class BaseActivity extends Activity {

    protected Context mContext;
    protected Handler mHandler = new Handler();
    /**
     * Created lazily on first use and then reused, so a new message replaces the text of the toast
     * on screen instead of queuing another one.
     */
    protected Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBar(this);
        mContext = this;
    }

    /**
     * 显示toast，复用同一个Toast对象
     */
    public void showToast(final String toastString) {
        // Null or empty text is dropped. Posting to mHandler, which is created with the activity,
        // runs the toast on the activity's thread even when this is called from another thread.
        if (!TextUtils.isEmpty(toastString) && mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(BaseActivity.this, "", Toast.LENGTH_SHORT);
                    }
                    mToast.setText(toastString);
                    mToast.show();
                }
            });
    }

    /**
     * 通过Handler显示toast
     */
    protected void showToastHandler(final String toastString) {
        // Unlike showToast, this posts without checking the text, so an empty string still shows a
        // toast.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                }
                mToast.setText(toastString);
                mToast.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
