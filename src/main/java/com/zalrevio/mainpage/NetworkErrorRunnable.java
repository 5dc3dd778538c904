/*
 * Posted by SearchRefreshHandler when there is no connection: it shows a toast on the search page
 * and ends its refresh animation.
 */
package com.zalrevio.mainpage;

class NetworkErrorRunnable implements Runnable {
    final SearchRefreshHandler owner;

    NetworkErrorRunnable(SearchRefreshHandler searchRefreshHandler) {
        this.owner = searchRefreshHandler;
    }

    @Override
    public void run() {
        this.owner.owner.showToast("请连接网络");
        this.owner.owner.refreshLayout.refreshComplete();
    }
}
