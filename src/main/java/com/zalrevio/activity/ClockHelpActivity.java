/*
 * Help overlay: a guide image bobs up and down in an endless loop, and a tap anywhere or the back
 * key closes the page with a slide-right animation. The animator started in onCreate is cancelled
 * in onDestroy. Page analytics start in onResume and end in onPause.
 */
package com.zalrevio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

public class ClockHelpActivity extends BaseActivity {
    private ObjectAnimator mGuideAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_help_layout);
        initAnimator();
        findViewById(R.id.clock_help_layout).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); // 关闭页面的动画
            }
        });

    }

    private void initAnimator() {
        // One cycle moves the image from 0 down by 15 dp and back to 0 over 600 ms; at density 2.0
        // the lowest point is 30 px.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat((ImageView) findViewById(R.id.guide_image), "translationY", new float[]{0.0f, DensityUtils.dpToPx(this, 15.0f) * 1.0f, 0.0f});
        ofFloat.setDuration(600);
        // A repeat count of -1 loops forever. The animator is cancelled in onDestroy.
        ofFloat.setRepeatCount(-1);
        ofFloat.setRepeatMode(1);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        ofFloat.start();
        mGuideAnimator = ofFloat;
    }

    @Override
    protected void onDestroy() {
        if (mGuideAnimator != null) {
            mGuideAnimator.cancel();
            mGuideAnimator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each call here has a matching end call in onPause, and the page name must be the same in
        // both.
        MobclickAgent.onPageStart("ClockHelpActivity");
        MobclickAgent.onResume(this);
        Statistics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClockHelpActivity");
        MobclickAgent.onPause(this);
        Statistics.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Overrides the BaseActivity back handling so leaving uses the same slide-right animation
        // as tap-to-close instead of sliding out to the bottom.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
