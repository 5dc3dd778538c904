/*
 * Confirms the city picked in SettingFragment as the default city when the dialog button is
 * clicked. It stores the area id, drops the changed_city preference, sends a default_city
 * broadcast if any home-screen widget exists, reschedules alerts, and then refreshes the city name
 * and weather data shown.
 */
package com.zalrevio.mainpage;

import android.content.Intent;
import android.os.Bundle;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.push.WeatherNotifier;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.view.WeatherDialog;

class CityDialogClickListener implements WeatherDialog.OnDialogClickListener {
    final SettingFragment owner;

    CityDialogClickListener(SettingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        // Nothing happens when no area is selected or the area is international, so international
        // areas are never saved as the default here.
        if (owner.currentArea != null&& !owner.currentArea.isInternational()) {
            final String mCitySelected = owner.currentArea.getAreaId();
            MenuItemCityUtil.setDefaultCity(owner.context, mCitySelected);
            PreferenceHelper.getInstance(owner.context).remove(
                    "changed_city");
            
            //触发更新小部件
            if (WeatherCommon.getInstance().hasAnyWidget(owner.context)) {
                // 如果有小部件就通知更新数据
                Intent updateWidgetCityName = new Intent(
                        "default_city");
                // The bundle is empty, so the action string is the only content of the broadcast.
                Bundle bundle = new Bundle();
                updateWidgetCityName.putExtras(bundle);
                owner.context.sendBroadcast(updateWidgetCityName);
            }

            WeatherNotifier.scheduleAlert(owner.context);
            owner.updateCityName(owner.context);
            owner.sendRefreshBroadcast();
        }
    }
}
