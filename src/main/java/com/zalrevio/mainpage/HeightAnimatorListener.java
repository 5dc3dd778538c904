/*
 * Animator listener that shrinks the notification settings container. Each frame sets its height
 * to notificationHeight minus the animated value, e.g. 300 - 120 = 180 px, and requests a layout
 * so the change shows.
 */
package com.zalrevio.mainpage;

import android.animation.ValueAnimator;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final SettingFragment owner;

    HeightAnimatorListener(SettingFragment settingFragment) {
        this.owner = settingFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = ((Integer) animation.getAnimatedValue()).intValue();
        this.owner.notificationSettingParent.getLayoutParams().height = this.owner.notificationHeight - value;
        this.owner.notificationSettingParent.requestLayout();
    }
}
