/*
 * Share-dialog handler for the today weather pager. For the chosen platform type, it re-reads the
 * area from the town or domestic city store. It captures the pager's view to an image, builds the
 * share text, icon path and link, and passes them to WeatherShareUtils. Exceptions are printed and
 * swallowed.
 */
package com.zalrevio.mainpage;

import com.zalrevio.bean.BaseArea;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.share.WeatherShareUtils;
import com.zalrevio.view.ShareDialog;

class ShareItemClickListener implements ShareDialog.OnEventListener {
    final TodayWeatherPager owner;

    ShareItemClickListener(TodayWeatherPager todayWeatherPager) {
        this.owner = todayWeatherPager;
    }

    @Override
    public void onItemClick(String type) {
        try {
            BaseArea area = this.owner.getArea();
            if (area != null) {
                // Towns and domestic cities are looked up again by area id, and international
                // areas are used as they are. Either lookup may return null, which the link step
                // handles.
                if (area.isTown()) {
                    area = TownUtil.getTownById(this.owner.activity, area.getAreaId());
                } else if (!area.isInternational()) {
                    area = DomesticCityDbUtil.getCityByAreaId(this.owner.activity, area.getAreaId());
                }
                // Share event 5 is used at position 0 and 6 at any other position; the same value
                // picks both the text and the link.
                int shareEvent = 5;
                if (this.owner.mPosition != 0) {
                    shareEvent = 6;
                }
                String img_path = WeatherShareUtils.captureViewToFile(this.owner.activity, this.owner.view, true);
                String share_content = WeatherShareUtils.buildShareText(this.owner.mWeatherInfo, area, shareEvent, null);
                String icon_path = WeatherShareUtils.getWeatherIconPath(this.owner.activity, this.owner.mWeatherInfo);
                // If the lookup returned null, a fixed default link is used in place of the area's
                // share address.
                String url = area == null ? "http://weather.example" : area.getShareAddress(shareEvent);
                WeatherShareUtils.shareByPlatform(this.owner.activity, img_path, share_content, url, icon_path, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelEvent() {
    }
}
