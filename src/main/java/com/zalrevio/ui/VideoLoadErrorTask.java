/*
 * Rolls back a failed skin download. It shows the message and clears the theme item's flags and
 * order. It marks the adapter cancelled and idle, deletes the skin directory and stops the
 * progress timer if one exists.
 */
package com.zalrevio.ui;

import android.widget.Toast;

import com.zalrevio.mainpage.WidgetThemeFragment;

class VideoLoadErrorTask implements Runnable {
    final WidgetThemeFragment.ThemeItem state;
    final SkinListAdapter owner;
    final String message;

    VideoLoadErrorTask(SkinListAdapter owner, String message, WidgetThemeFragment.ThemeItem state) {
        this.owner = owner;
        this.message = message;
        this.state = state;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
        state.newTheme = false;
        state.downloading = false;
        state.selected = false;
        state.order = 0;
        owner.cancelled = true;
        owner.downloading = false;
        owner.deleteFile(owner.skinDir);
        if (owner.progressTimer != null) {
            owner.progressTimer.cancel();
        }
        // The redraw comes last so the rows show the reset item state.
        owner.notifyDataSetChanged();
    }
}
