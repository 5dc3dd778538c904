/*
 * Serves as the RelativeLayout base for weather animations. It stores an integer animation type
 * through setType and getType, and each subclass supplies startAnimation and stopAnimation.
 */
package com.zalrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 天气动画基类
 */
public abstract class BaseAnimation extends RelativeLayout {

	// 当前动画类型
	private int mCurrentType;

	// 设置动画类型
	public void setType(int type) {
		mCurrentType = type;
	}

	// 返回动画类型
	public int getType() {
		return mCurrentType;
	}

	//构造
	public BaseAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseAnimation(Context context) {
		super(context);
	}

	public abstract void startAnimation();

	public abstract void stopAnimation();

}
