/*
 * Click handler for the air-quality entry of the weather list: only inside a NewMainActivity it
 * logs an event, sets that activity's scroll-to-future flag, then opens the air-quality page
 * through the adapter.
 */
package com.zalrevio.ui;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.NewMainActivity;

class AqiEntryClickListener implements View.OnClickListener {
	
	final WeatherListAdapter owner;
	
	AqiEntryClickListener(WeatherListAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if (owner.context == null || !(owner.context instanceof NewMainActivity)) {
			return;
		}
		Statistics.onEvent(owner.context, "首页_空气质量_15日空气质量");
		((NewMainActivity) owner.context).setScrollToAqiFuture(true);
		owner.openAqiPage();
	}
}
