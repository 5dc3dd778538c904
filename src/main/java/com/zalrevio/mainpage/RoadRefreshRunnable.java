/*
 * Shows the road of an area on the weather page at a given position in WeatherMainFragment.
 */
package com.zalrevio.mainpage;

import com.zalrevio.bean.BaseArea;

class RoadRefreshRunnable implements Runnable {
    final WeatherMainFragment owner;
    final int position;
    final BaseArea area;

    RoadRefreshRunnable(WeatherMainFragment owner, int position, BaseArea area) {
        this.owner = owner;
        this.position = position;
        this.area = area;
    }

    @Override
    public void run() {
        // Any failure, such as a position past the end of the page list or a page that is not a
        // OneDayFragment, is printed and skipped.
        try {
            ((OneDayFragment) owner.weatherPages.get(position)).showLocation(area
                    .getRoad());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
