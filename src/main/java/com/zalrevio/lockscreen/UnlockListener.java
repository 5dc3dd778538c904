/*
 * Passes the UnlockButton's finish callback on to LockScreenView.unlock, so a completed slide
 * dismisses the alarm.
 */
package com.zalrevio.lockscreen;

import com.zalrevio.view.UnlockButton;

class UnlockListener implements UnlockButton.OnFinish {

    final LockScreenView view;

    UnlockListener(LockScreenView lockScreenView) {
        view = lockScreenView;
    }

    public void finishActivity() {
        view.unlock();
    }
}
