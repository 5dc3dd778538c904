/*
 * Handles a tap on a living-index item. When the item sits in NewMainActivity, it logs a
 * statistics event named after the clothing index, then opens LivingIndexDetailActivity with the
 * presenter's current weather and index data.
 */
package com.zalrevio.callback;

import android.text.TextUtils;
import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.LivingIndexDetailActivity;
import com.zalrevio.activity.NewMainActivity;

class LivingIndexClickListener implements View.OnClickListener {
    final LifeIndexPresenter owner;

    LivingIndexClickListener(LifeIndexPresenter aLifeIndex) {
        this.owner = aLifeIndex;
    }

    @Override
    public void onClick(View v) {
        // 埋点
        if (owner.clothingIndex != null && owner.context instanceof NewMainActivity) {
            String name = owner.clothingIndex.getName();
            if (!TextUtils.isEmpty(name)) {
                // For an index named X the tag is 首页_X_点击; an empty name logs nothing.
                String eventTag = "首页_" + name + "_点击";
                Statistics.onEvent(owner.context, eventTag);
            }
        }
        owner.context.startActivity(
                LivingIndexDetailActivity.getIntent(owner.context, owner.weatherInfo.getCityName(),
                        owner.clothingIndex, owner.tempChangeText, owner.dayWeather, owner.compareWeather,
                        owner.isToday, owner.weatherInfo, owner.area));
    }
}
