/*
 * Confirm button of a WeatherListAdapter dialog: checks the plugin, then shows the downloading
 * state; if checkPlugin throws, showDownloading is skipped and the exception is only printed.
 */
package com.zalrevio.ui;

import com.zalrevio.view.WeatherDialog;

class ConfirmDialogListener implements WeatherDialog.OnDialogClickListener {
    
    final WeatherListAdapter owner;
    
    ConfirmDialogListener(WeatherListAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(WeatherDialog dialog) {
        try {
            owner.checkPlugin();
            owner.showDownloading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
