/*
 * Sets one frame of a height animation to step twentieths of the target; target 300 at step 5
 * gives 300*5/20 = 75.
 */
package com.zalrevio.ui;

class AnimationStep implements Runnable {
    final HeightAnimator animator;
    final int step;

    AnimationStep(HeightAnimator animator, int step) {
        this.animator = animator;
        this.step = step;
    }

    @Override
    public void run() {
        animator.params.height = animator.targetHeight * step / 20;
        animator.view.setLayoutParams(animator.params);
        // Only the last frame, 20, scrolls the list to the row, and only when a list is attached.
        if (step == 20 && animator.holder.listView != null) {
            animator.holder.listView.smoothScrollToPosition(animator.position);
        }
    }
}
