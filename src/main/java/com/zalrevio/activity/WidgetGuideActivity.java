/*
 * Shows a guide screen that invites the user to add a home-screen widget. onCreate clears the
 * "is_first_enter_setting" preference flag, puts a user count from ComponentCountUtils into the
 * description, and starts an endless bounce animation on the guide image. A tap anywhere on the
 * parent layout, or the back key, finishes the screen with the same slide-right transition.
 * onDestroy cancels the animator so it stops driving a view of a finished activity.
 */
package com.zalrevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zalrevio.R;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.ComponentCountUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;

public class WidgetGuideActivity extends BaseActivity implements View.OnClickListener {

    private TextView mWidgetGuideDesc;
    private ObjectAnimator mAnimator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before any content view is set, which is why it comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PreferenceHelper.getInstance(this).putBoolean("is_first_enter_setting", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_guide_layout);

        StatusBarUtils.adjustForStatusBar(findViewById(R.id.title));

        mWidgetGuideDesc = (TextView) findViewById(R.id.widget_guide_desc);
        initComponentInfoCount();
        initAnimator();
        findViewById(R.id.widget_parent_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_parent_layout:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared through a post to the shared application handler, so it is written
        // after the current main-thread work finishes rather than inside onStart itself.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                WeatherCommon.getInstance().needRefresh = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initAnimator(){
        mAnimator = ObjectAnimator.ofFloat((ImageView)findViewById(R.id.widget_guide_image),
                "translationY",0,-1 * DensityUtils.dpToPx(this,15),0);
        mAnimator.setDuration(600);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mAnimator.start();
    }

    private void initComponentInfoCount() {
        String num = ComponentCountUtils.getComponentCount(this, "1");
        // A null or empty count falls back to the fixed "40万" text, so the sentence always shows a
        // number.
        if(TextUtils.isEmpty(num)){
            num = "40万";
        }
        mWidgetGuideDesc.setText(num + "人在桌面看天气，快来添加吧！");
    }
}
