/*
 * Continue button of the mobile-data dialog: starts downloading the tapped skin, reading the skin
 * and its list position from the SkinItemClickListener that built the dialog.
 */
package com.zalrevio.ui;

import com.zalrevio.view.WeatherDialog;

class ContinueDownloadListener implements WeatherDialog.OnDialogClickListener {
    
    final SkinItemClickListener owner;
    
    ContinueDownloadListener(SkinItemClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(WeatherDialog dialog) {
        owner.adapter.startDownload(owner.skin, owner.position);
    }
}
