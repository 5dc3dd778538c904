/*
 * Runs when the user accepts the mobile-data dialog: it hides the plugin panel, shows the loading
 * indicator and starts the holder's stored URL, as the Wi-Fi branch of
 * PluginInstallCallback.onSuccess does.
 */
package com.zalrevio.video;

import android.view.View;

import com.zalrevio.view.WeatherDialog;

class DialogConfirmListener implements WeatherDialog.OnDialogClickListener {
    final PluginInstallCallback outer;
    DialogConfirmListener(PluginInstallCallback callback) {
        outer = callback;
    }
    @Override
    public void onClick(WeatherDialog dialog) {
        outer.outer.pluginLayout.setVisibility(View.GONE);
        outer.outer.showLoadingView();
        outer.outer.videoView.setVideoPath(outer.outer.videoUrl);
        outer.outer.videoView.start();
    }
}
