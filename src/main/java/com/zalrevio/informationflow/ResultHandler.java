/*
 * Receives the message posted by FetchContentTask on the Looper thread that created it. A null
 * message or empty text goes to the callback's prepare, text with what 200 goes to play, and other
 * what codes are ignored.
 */
package com.zalrevio.informationflow;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalrevio.callback2.RingCallback;

class ResultHandler extends Handler {
	
	final InformationFlowCache cache;
	final RingCallback callback;
	
	ResultHandler(InformationFlowCache cache, RingCallback callback) {
		super();
		this.cache = cache;
		this.callback = callback;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg == null || TextUtils.isEmpty((String)msg.obj)) {
			callback.prepare("请求结果为空");
			return;
		}							
		String str = (String) msg.obj;
		switch(msg.what){
		case 200:
			callback.play(str);
			break;
		}			
	}							
}
