/*
 * Turns PlayerState codes posted by VoicePlayer2 into calls on that player's current listener, on
 * the thread whose Looper this handler is bound to.
 */
package com.zalrevio.voice;

import android.os.Handler;
import android.os.Message;

class VoicePlayerHandler extends Handler {

	final VoicePlayer2	owner;

	VoicePlayerHandler(VoicePlayer2 owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// The listener is read when the message is handled, so one set after posting still
		// receives it.
		if (owner.listener == null) {
			return;
		}

		switch (msg.what) {
			case PlayerState.STATE_PLAYING:
				owner.listener.onStart();
				break;
			case PlayerState.STATE_PAUSED:
				owner.listener.onPause();
				break;
			case PlayerState.STATE_COMPLETED:
				owner.listener.onComplete();
				break;
			default:
				break;
		}
	}
}
