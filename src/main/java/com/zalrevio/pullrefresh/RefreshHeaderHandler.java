/*
 * Callbacks a PtrFrameLayout sends to whatever draws its header, from pull progress through the
 * refresh back to rest.
 */
package com.zalrevio.pullrefresh;

/**
 * What a PtrFrameLayout tells its header view as a pull goes on.
 */
public interface RefreshHeaderHandler {

    /** Back at rest after a pull or a refresh. */
    void onReset(PtrFrameLayout frame);

    /** The header is pulled out; ratio is the pull over the distance that starts a refresh. */
    void onPull(PtrFrameLayout frame, float ratio);

    /**
     * Sent before the PullRefreshListener hears of the refresh.
     */
    void onRefreshBegin(PtrFrameLayout frame);

    void onRefreshComplete(PtrFrameLayout frame);
}
