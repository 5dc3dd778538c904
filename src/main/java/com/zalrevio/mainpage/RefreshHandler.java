/*
 * Handles OneDayFragment's messages. Codes 3333 and 3334 both end the list's pull refresh, after
 * first removing any other queued message with the same code.
 */
package com.zalrevio.mainpage;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final OneDayFragment owner;

	RefreshHandler(OneDayFragment fragment) {
		owner = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		 case 3333:
         removeMessages(3333);
         if (owner.pullRefreshList != null) {
         		owner.pullRefreshList.onRefreshComplete();
         }
         break;
		 case 3334:
         removeMessages(3334);
         if (owner.pullRefreshList != null) {
         		owner.pullRefreshList.onRefreshComplete();
         }
         break;
		}
	}
}
