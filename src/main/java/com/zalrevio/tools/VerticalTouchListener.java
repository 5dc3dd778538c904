/*
 * Keeps the owner's touching flag in step with the finger so the scroll listener pauses during
 * drags, and posts the auto-scroll task at once on release or cancel. Returning false leaves the
 * event to the ScrollView.
 */
package com.zalrevio.tools;

import android.view.MotionEvent;
import android.view.View;

class VerticalTouchListener implements View.OnTouchListener {

    final TopBottomPaddingListener owner;

    VerticalTouchListener(TopBottomPaddingListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            owner.touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            owner.touching = false;

            owner.scrollView.post(owner.autoScrollTask);
        }

        return false;
    }
}
