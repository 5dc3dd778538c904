/*
 * Click handler that tells the search fragment's callback to change to fragment 6, with no checks
 * or logging.
 */
package com.zalrevio.mainpage;

import android.view.View;

class ChangeFragmentClickListener implements View.OnClickListener {
    final SearchWeatherFragment owner;

    ChangeFragmentClickListener(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.callback.changeFragment(6);
    }
}
