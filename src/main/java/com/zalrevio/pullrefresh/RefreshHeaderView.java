/*
 * Builds, in code, a centred row of a sun image and a white label, and drives it from
 * RefreshHeaderHandler calls. onPull turns the sun and switches the label at the release point.
 * onRefreshBegin starts an endless spin, onRefreshComplete stops it, and onReset restores the
 * resting look.
 */
package com.zalrevio.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;

/**
 * The pull header of the weather pages: a sun that turns with the pull and spins while
 * refreshing, beside a pull / release / refreshing label.
 */
public class RefreshHeaderView extends LinearLayout implements RefreshHeaderHandler {

    private final ImageView mSun;
    private final TextView mLabel;
    /**
     * One full turn per second about the image centre, repeated at constant speed until cleared.
     */
    private final RotateAnimation mSpin;

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = DensityUtils.dp2px(context, 12f);
        setPadding(0, pad, 0, pad);
        mSun = new ImageView(context);
        mSun.setImageResource(R.drawable.weather_sun);
        int size = DensityUtils.dp2px(context, 28f);
        addView(mSun, new LayoutParams(size, size));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setPadding(pad, 0, 0, 0);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSpin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mSpin.setDuration(1000);
        mSpin.setRepeatCount(Animation.INFINITE);
        mSpin.setInterpolator(new LinearInterpolator());
        // Gives the row its resting look at construction; onReset does not use the frame, so null
        // is passed.
        onReset(null);
    }

    @Override
    public void onReset(PtrFrameLayout frame) {
        mSun.clearAnimation();
        mSun.setRotation(0);
        mLabel.setText(R.string.pull_to_refresh_pull_label_down);
    }

    @Override
    public void onPull(PtrFrameLayout frame, float ratio) {
        // Ratio 1, the refresh threshold, turns the sun half a turn, and 0.5 gives 90 degrees;
        // from ratio 1 on, the label asks for release.
        mSun.setRotation(ratio * 180);
        mLabel.setText(ratio >= 1 ? R.string.pull_to_refresh_release_label_down : R.string.pull_to_refresh_pull_label_down);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        mLabel.setText(R.string.pull_to_refresh_refreshing_label_down);
        mSun.startAnimation(mSpin);
    }

    @Override
    public void onRefreshComplete(PtrFrameLayout frame) {
        // Only the spin stops; the label and rotation keep their refreshing look until onReset
        // runs once the header is back at rest.
        mSun.clearAnimation();
    }
}
