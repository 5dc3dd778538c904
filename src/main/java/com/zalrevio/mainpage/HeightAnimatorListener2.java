/*
 * Animates the height of SettingFragment's notificationSettingParent by applying each animated
 * value as the view's layout height.
 */
package com.zalrevio.mainpage;

import android.animation.ValueAnimator;

class HeightAnimatorListener2 implements ValueAnimator.AnimatorUpdateListener {
    final SettingFragment owner;

    HeightAnimatorListener2(SettingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; requestLayout is
        // needed because changing the params field alone does not remeasure the view.
        Integer curHeight = (Integer) animation.getAnimatedValue();
        owner.notificationSettingParent.getLayoutParams().height = curHeight;
        owner.notificationSettingParent.requestLayout();
    }
}
