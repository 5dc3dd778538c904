/*
 * Dialog click handler that passes the clicked view, the notification id and the touch-down and
 * touch-up coordinates to AdData.reportClick. The coordinates are read from the NewsFlowAdView2 at
 * click time, not when the listener is built.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.zalrevio.view.WeatherDialog;

class DownloadDialogListener implements WeatherDialog.OnDialogClickListener {
    final NewsFlowAdView2 downloadJob;
    final AdData controller;
    final View view;
    final int notifyId;

    DownloadDialogListener(final NewsFlowAdView2 downloadJob,
                          final AdData controller, final View view, final int notifyId) {
        this.downloadJob = downloadJob;
        this.controller = controller;
        this.view = view;
        this.notifyId = notifyId;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        controller.reportClick(view, downloadJob.downX, downloadJob.downY, downloadJob.upX, downloadJob.upY, notifyId);
    }
}
