/*
 * When the dialog is clicked, playback starts for the area's weather info captured at creation,
 * passing false as the second argument.
 */
package com.zalrevio.ui;

import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.view.WeatherDialog;

class AreaDialogListener implements WeatherDialog.OnDialogClickListener {
    final WeatherListAdapter owner;
    final AreaWeatherInfo info;

    AreaDialogListener(WeatherListAdapter owner, AreaWeatherInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        owner.playVideo(info, false);
    }
}
