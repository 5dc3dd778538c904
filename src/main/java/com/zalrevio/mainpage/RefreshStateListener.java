/*
 * Pull-event listener for a OneDayFragment's pull-to-refresh list. Pulls from the end set the
 * fragment's pull state to 1, 2 or 3 and refill the weather list; when online, a refresh from the
 * end also loads news. A refresh from the start keeps the list in start-only mode and reloads the
 * page's data.
 */
package com.zalrevio.mainpage;

import android.util.Log;
import android.widget.ListView;

import com.zalrevio.R;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.pulltorefresh.library.PullToRefreshBase;

class RefreshStateListener implements PullToRefreshBase.OnPullEventListener<ListView> {
    final OneDayFragment owner;

    RefreshStateListener(OneDayFragment oneDayFragment) {
        this.owner = oneDayFragment;
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshBase, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        Log.e("feng", "state-----" + state);
        switch (state) {
            case RESET:
                // After a reset from the end, the refill is posted 240 ms later instead of running
                // at once.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    this.owner.setPullState(1);
                    this.owner.uiHandler.postDelayed(new DelayedRefreshRunnable(this), 240);
                }
                break;
            case PULL_TO_REFRESH:
                if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    this.owner.setPullState(1);
                    this.owner.fillWeatherList();
                }
                break;
            case RELEASE_TO_REFRESH:
                if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    this.owner.setPullState(2);
                    this.owner.fillWeatherList();
                }
                break;
            case REFRESHING:
            // Both refreshing states share one branch, and the pull direction alone picks the
            // work.
            case MANUAL_REFRESHING:
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // Setting start-only mode before loading limits further pulls to the top while
                    // the reload runs.
                    this.owner.pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    this.owner.onPullRefresh();
                    this.owner.loadInitialData();
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // When online, the news list loads and the switch ends here. Offline,
                    // refreshing ends at once, state 1 is set, a toast is shown and the list is
                    // still refilled.
                    if (NetStateUtils.isHttpConnected(this.owner.activity)) {
                        this.owner.setPullState(3);
                        this.owner.fillWeatherList();
                        this.owner.loadNewsList();
                        break;
                    }
                    this.owner.pullRefreshList.onRefreshComplete();
                    this.owner.setPullState(1);
                    this.owner.showToast(this.owner.getResources().getString(R.string.pull_to_refresh_pull_label_no_network));
                    this.owner.fillWeatherList();
                }
                break;
            default:
                break;
        }
    }
}
