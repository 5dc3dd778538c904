/*
 * Confirm handler for the auto-location prompt. In add mode it either promotes a saved city that
 * matches the located area id or stores the area as a new automatic city. Either way the city goes
 * to index 0 of the owner's cityList and the pager is reset to page 0. In switch mode it hands the
 * area to updateLocatedCity. Both paths then set auto_location_cancel_count to 0, and any
 * exception is printed and ends the handler.
 */
package com.zalrevio.mainpage;

import com.pelvivia.log.Statistics;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.view.WeatherDialog;

class AutoLocationConfirmListener2 implements WeatherDialog.OnDialogClickListener {
    final ConfirmDialogTask dialogHost;

    AutoLocationConfirmListener2(ConfirmDialogTask dialogTask) {
        dialogHost = dialogTask;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        try {
            if (dialogHost.addMode) {
                boolean exists = false;
                int existIndex = 0;
                // A linear scan where the first matching area id wins; existIndex is meaningful
                // only when exists is true.
                for (int i = 0; i < dialogHost.owner.cityList.size(); i++) {
                    if (dialogHost.owner.cityList.get(i).getAreaId().equals(dialogHost.area.getAreaId())) {
                        exists = true;
                        existIndex = i;
                        break;
                    }
                }
                if (exists) {
                    MenuItemCityUtil.setLocationCity(dialogHost.owner.activity, dialogHost.area.getAreaId());
                    MenuItemCity city = dialogHost.owner.cityList.get(existIndex);
                    city.setLocation(true);
                    city.setRoad(dialogHost.area.getRoad());
                    // Removing the city and reinserting it moves it to the front. For example, [A,
                    // B, C] with C located becomes [C, A, B], and resetPager(0) then shows it.
                    dialogHost.owner.cityList.remove(city);
                    dialogHost.owner.cityList.add(0, city);
                    dialogHost.owner.resetPager(0);
                } else {
                    dialogHost.area.setIsAuto(true);
                    MenuItemCityUtil.insertCity(dialogHost.owner.activity, dialogHost.area);
                    // The city is read back from storage after the insert, and the road is copied
                    // from the located area onto that item.
                    MenuItemCity menuItemCity =
                            MenuItemCityUtil.getCityByAreaId(dialogHost.owner.activity, dialogHost.area.getAreaId());
                    menuItemCity.setRoad(dialogHost.area.getRoad());
                    dialogHost.owner.cityList.add(0, menuItemCity);
                    dialogHost.owner.resetPager(0);
                }
                Statistics.onEvent(dialogHost.owner.activity, "自动定位_添加提示_添加");
            } else {
                Statistics.onEvent(dialogHost.owner.activity, "自动定位_切换提示_切换");
                dialogHost.owner.updateLocatedCity(dialogHost.area);
            }

            // Reached only if neither branch threw, so a failed add or switch leaves the count
            // unchanged.
            PreferenceHelper.getInstance(dialogHost.owner.activity).putInt("auto_location_cancel_count", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
