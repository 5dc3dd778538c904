/*
 * Background job that makes one blocking HTTP GET for the news content list with a prebuilt query
 * string. It hands the raw response text to a Handler, so the network wait stays off the handler's
 * thread while the result is handled there.
 */
package com.zalrevio.informationflow;

import android.os.Handler;
import android.os.Message;

import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.LogUtil;

class FetchContentTask implements Runnable{
	
	final InformationFlowCache cache;
	final String query;
	final Handler handler;
	
	FetchContentTask(InformationFlowCache cache, String query, Handler handler) {
		super();
		this.cache = cache;
		this.query = query;
		this.handler = handler;
	}

	@Override
	public void run() {
		LogUtil.log("flowdev", "信息流请求的URL为：http://weather.example/api/news/getContentNews?"+query);
		String result = HttpUtil.get("http://weather.example/api/news/getContentNews?"+query);
		Message msg = handler.obtainMessage();
		// ResultHandler acts only on what 200; the response text, possibly empty, travels in obj.
		msg.what = 200;
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
