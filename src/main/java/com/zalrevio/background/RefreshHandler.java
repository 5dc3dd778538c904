/*
 * Handles message 1 by starting the owning ThunderView's animations and re-queuing message 1 on
 * that view's handler3. The loop continues until the message is removed.
 */
package com.zalrevio.background;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	
	final ThunderView owner;

	RefreshHandler(ThunderView view) {
		owner = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.startAnimations();
			// repeat every 12 seconds
			owner.handler3.sendEmptyMessageDelayed(1, 12000);
			break;
		default:
			break;
		}
	}
}
