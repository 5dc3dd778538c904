/*
 * Click listener that puts the trimmed text on the system clipboard and shows a short toast
 * confirming the copy.
 */
package com.zalrevio.share;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

final class CopyTextClickListener implements View.OnClickListener {
		
	final Context context;
	final String text;
	
	CopyTextClickListener(Context context, String text) {
		this.context = context;
		this.text = text;
	}
	
	@Override
	public void onClick(View v) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cm.setText(text.trim());
		Toast.makeText(context, "文字信息已复制", Toast.LENGTH_SHORT).show();
	}
}
