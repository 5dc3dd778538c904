/*
 * Listens for the calendar app download: start and progress do nothing, and on completion it opens
 * the built-in calendar page through the presenter held by the owning grid click listener.
 */
package com.zalrevio.callback;

import com.zalrevio.tools.ScreenUtils;

class CalendarDownloadCallback implements ScreenUtils.ResultListener {

    final IndexItemClickListener indexClickListener;
    
    CalendarDownloadCallback(final IndexItemClickListener indexClickListener) {
        this.indexClickListener = indexClickListener;
    }
    
    @Override
    public void onStart() {
        //开始下载
    }

    @Override
    public void onProgress() {
        //下载进度
    }
    
    @Override
    public void onComplete() {
        indexClickListener.presenter.openCalendarPage();
    }
}
