/*
 * Shows a sharing sheet at the bottom of the screen, with a grid of seven share targets built from
 * three parallel arrays and a cancel button. onCreate inflates the layout, then sets up the
 * window, the grid and the button. Tapping a cell passes that cell's platform name to the
 * registered OnEventListener, records a Statistics event and dismisses the dialog. Without a
 * detected HTTP connection, only the short-message and "Copy" targets go ahead; the others show a
 * toast and leave the dialog open.
 */
package com.zalrevio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.http.NetStateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView mCancelView;
	private GridView mGridView;
	private OnEventListener mEventListener;
	
	/**
	 * The three arrays are parallel: index i of sharePlatforms, imageIds and shareNames describes
	 * one grid cell, and a grid position maps straight back to sharePlatforms[position]. "Copy" is
	 * a local marker compared literally in onItemClick, not a library platform name.
	 */
	private String[] sharePlatforms = {Wechat.NAME,WechatMoments.NAME,QQ.NAME,QZone.NAME,SinaWeibo.NAME,ShortMessage.NAME, "Copy"};
	private int[] imageIds = {R.drawable.share_wechat,R.drawable.share_moments,R.drawable.share_qq,R.drawable.share_qzone,R.drawable.share_sina,
			R.drawable.share_message, R.drawable.share_copy};
	private String[] shareNames = {"微信好友","朋友圈","QQ好友","QQ空间","新浪微博","短信","复制文本"};

	public ShareDialog(Context context) {
		super(context, R.style.SharePopupDialog);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initPopupWindow, because its findViewById calls
		// would otherwise return null and the listener setup would throw.
		setContentView(R.layout.share_dialog_layout);
		initPopupWindow();
	}

	private void initPopupWindow() {

		Window window = getWindow();
		// Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the sheet span the
		// width and sit at the bottom, only as tall as its content.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		mCancelView = (TextView) findViewById(R.id.popup_button_cancel);
		mGridView = (GridView) findViewById(R.id.popup_gridview);

		mCancelView.setOnClickListener(this);
		mGridView.setAdapter(getGridAdapter());
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Builds one map per platform with keys "image" and "text", and SimpleAdapter binds from[k] to
	 * view id to[k] inside share_view_item. The loop is bounded by sharePlatforms.length, so the
	 * other two arrays must be at least that long.
	 */
	private BaseAdapter getGridAdapter() {
		String[] from = {"image", "text"};
		int[] to = {R.id.share_image_view, R.id.share_text_view};
		List<Map<String, Object>> data= new ArrayList<Map<String,Object>>();
		for (int i = 0; i < sharePlatforms.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", imageIds[i]);
			map.put("text", shareNames[i]);
			data.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(getContext(), data, R.layout.share_view_item, from, to);
		return adapter;
	}

	/**
	 * Returns this so the call can be chained, e.g. new
	 * ShareDialog(ctx).setOnEventListener(l).show().
	 */
	public ShareDialog setOnEventListener(OnEventListener listener) {
		mEventListener = listener;
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener or an out-of-range position, every platform check is skipped and the
		// dialog just dismisses.
		if (mEventListener != null && position >= 0 && position < sharePlatforms.length) {
			// Example: offline, tapping position 5 (short message) still reaches the listener,
			// while tapping position 0 shows the toast and returns early.
			if (NetStateUtils.isHttpConnected(getContext())   || ShortMessage.NAME.equals(sharePlatforms[position]) || "Copy".equals(sharePlatforms[position])) {
				mEventListener.onItemClick(sharePlatforms[position]);
				if (Wechat.NAME.equals(sharePlatforms[position])) {  //微信好友
					Statistics.onEvent(getContext(), "分享_微信好友");
				} else if (WechatMoments.NAME.equals(sharePlatforms[position])) { //微信朋友圈
					Statistics.onEvent(getContext(), "分享_微信朋友圈");
				} else if (QQ.NAME.equals(sharePlatforms[position])) {//QQ好友
					Statistics.onEvent(getContext(), "分享_QQ好友");
				} else if (QZone.NAME.equals(sharePlatforms[position])) { //QQ空间
					Statistics.onEvent(getContext(), "分享_QQ空间");
				} else if (SinaWeibo.NAME.equals(sharePlatforms[position])) { //新浪微博
					Statistics.onEvent(getContext(), "分享_新浪微博");
				} else if (ShortMessage.NAME.equals(sharePlatforms[position])) { //短信
					Statistics.onEvent(getContext(), "分享_短信");
				} else if ("Copy".equals(sharePlatforms[position])) { //复制文本
					Statistics.onEvent(getContext(), "分享_复制文本");
				}
				
			} else {
				toastWeakConnection(getContext());
				// Returning here skips dismiss(), so the sheet stays open for another choice.
				return;
			}
		}
		dismiss();
	}

	private void toastWeakConnection(Context context) {
		Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		// Only the cancel view registers this listener, so any other id falls through to default.
		switch (view.getId()) {
		case R.id.popup_button_cancel:
			if (mEventListener != null) {
				mEventListener.onCancelEvent();
			}
			dismiss();
			break;

		default:
			break;
		}
	}

	public interface OnEventListener {
		void onItemClick(String platformName);

		void onCancelEvent();
	}
}
