/*
 * A slide-to-unlock control with a handle image dragged horizontally inside a container, clamped
 * between a left and a right inset. During the drag, the label text, its shadow and an arrow image
 * fade as the handle nears the right side, and reaching the right inset calls
 * OnFinish.finishActivity. On release or cancel, animationToOriginal slides the handle back over
 * 500 ms and starts AlphaRunnable, which restores the text alpha in steps every 25 ms. The touch
 * handler, the animation listener and the runnable all read and write the same position and color
 * fields.
 */
package com.zalrevio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;

public class UnlockButton extends RelativeLayout{
	
	Context mContext = null;
	ImageView clockImg = null;
	ImageView clockArray = null;
	TextView textV = null;
	int startX;
	int right = 0 ;
	int left = 0 ;
	int top = 0 ;
	int bottom = 0 ;
	Handler handler = null;
	int colorNum = 0;
	int oneNum = 0;
	int count = 0;
	AlphaRunnable colorRunnable = null;
	RelativeLayout container = null;
	int widgetW = 0;
	int newX = 0;
	int dp6 = 0;
	int dp5 = 0;
	OnFinish onFinish = null;
	public UnlockButton(Context context) {
		super(context);
		init(context);
	}

	public UnlockButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public UnlockButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.unlock_button, this);
		clockImg = (ImageView) findViewById(R.id.clock_img);
		clockArray = (ImageView) findViewById(R.id.clock_right_array);
		textV = (TextView) findViewById(R.id.text);
		container = (RelativeLayout) findViewById(R.id.widget_container);
		// dp6 is the right inset and dp5, which holds 8dp in pixels, is the left limit for the
		// handle.
		dp6 = DensityUtils.dpToPx(mContext, 6);
		dp5 = DensityUtils.dpToPx(mContext, 8);
		clockImg.bringToFront();
		clockImg.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clockImg.setImageResource(R.drawable.unlock_clock_press);
					// Raw X is screen-relative, so the delta isn't affected by the handle's own
					// movement.
					startX = (int)event.getRawX();
					// The container width is read at press time; it serves as the right clamp and
					// as the fade denominator.
					widgetW = container.getWidth();
					// count restarts here, so the next fade-in begins at its first step.
					count = 0;
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					newX = (int)event.getRawX();
					int dx = newX - startX;
					left = clockImg.getLeft() + dx;
					top = clockImg.getTop();
					right = clockImg.getRight() + dx;
					bottom = clockImg.getBottom();
					// The clamps keep the handle between dp5 from the left and dp6 from the
					// container's right edge while keeping its width.
					if(left < dp5){
						left = dp5;
						right = clockImg.getWidth() + dp5 ;
					}
					
					if(right > widgetW - dp6){
						right = widgetW - dp6;
						left = widgetW - dp6 - clockImg.getWidth();
					}
					clockImg.layout(left,top,right,bottom);
					// startX moves to the current position, so each move applies only the
					// increment since the previous event.
					startX = newX;
					
					float maxLeft = widgetW;
					// Example: widgetW 1000 and right 450 give a rate of 500/1000=0.5 and colorNum
					// 256-128=128. At right ≥ 950 the rate caps at 1 and colorNum becomes 0.
					float curLeft = right + 50;
                    float ffRate = (float) (curLeft * 1.0 / maxLeft);
                    float curRate = ffRate < 1? ffRate : 1;
					colorNum = 256 - (int)(256*curRate);
					if(colorNum < 0){
						colorNum = 0;
					}
//					Alpha:0-255
					int color = Color.argb(colorNum, 255, 255, 255);
					textV.setTextColor(color);
					color = Color.argb(colorNum, 106, 106, 106);
					textV.setShadowLayer(1f, 1, 1, color);
					try{
						if (Build.VERSION.SDK_INT > 11) {
							// View.setAlpha(float) is unavailable on old API levels, so the
							// version check guards the call.
							clockArray.setAlpha(1 - curRate);
						}
					}catch(Exception e){
						
					}
					
					// This fires on every move event while the handle is clamped at the right
					// edge, so the listener can be called more than once per drag.
					if(right >= widgetW - dp6) {
						if(onFinish != null){
							onFinish.finishActivity();
						}
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					animationToOriginal();
					
				}
				return true;
			}
		});
		handler = new Handler();
	}
	
	public interface OnFinish{
		void finishActivity();
	}
	
	public void setOnFinishListener(OnFinish onFinish){
		this.onFinish = onFinish;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Removing the runnable stops the self-reposting fade loop once the view leaves the
		// window.
		handler.removeCallbacks(colorRunnable);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Does nothing while the handle is within 5dp of the left. Otherwise it places the handle back
	 * at its start at once and plays a translate from the old offset to zero, so it appears to
	 * slide back.
	 */
	final void animationToOriginal(){
		if(left < DensityUtils.dpToPx(mContext, 5)){
			return ;
		}
		clockImg.layout(dp5, top, clockImg.getWidth() + dp5, bottom);
		// Example: left 400 with dp5 24 starts the animation 376px to the right and moves it to 0.
		TranslateAnimation translateAnimation = new TranslateAnimation(left - dp5, 0, 0, 0);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animation animation) {
				
				textV.setTextColor(Color.argb(255, 255, 255, 255));
				int color = Color.argb(154, 106, 106, 106);
				textV.setShadowLayer(1f, 1, 1, color);
				
				// Resets the shared position and color state for the next drag; removing
				// colorRunnable here ends the fade loop.
				right = clockImg.getWidth();
				left = 0;
				colorNum = 0;
				oneNum = 0;
				newX = 0;
				handler.removeCallbacks(colorRunnable);
				clockImg.setImageResource(R.drawable.unclock_clock);
				try{
					if (Build.VERSION.SDK_INT > 11) {
						clockArray.setAlpha(1f);
					}
				}catch(Exception e){
					
				}
			}
		});
		// Fill-after keeps the final zero offset applied once the animation ends.
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(500);
		clockImg.startAnimation(translateAnimation);
		
		// Spreads the remaining alpha over about 20 steps. colorNum 56 gives oneNum 10, so the
		// alpha goes 56, 66, … up to 255 and spans roughly the 500 ms animation at 25 ms per step.
		oneNum = (256 - colorNum)/20;
		colorRunnable = new AlphaRunnable();
		handler.postDelayed(colorRunnable, 0);
	}
	
	class AlphaRunnable implements Runnable{

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// count advances once per run, and the result is clamped to the 0–255 alpha range.
			int tempNum = colorNum+ oneNum*count++;
			if(tempNum >= 255) {
				tempNum = 255;
			}
			if(tempNum < 0) {
				tempNum = 0;
			}
			textV.setTextColor(Color.argb(tempNum, 255, 255, 255));
			int color = Color.argb(tempNum, 106, 106, 106);
			textV.setShadowLayer(1f, 1, 1, color);
			try{
				if (Build.VERSION.SDK_INT > 11) {
					// The arrow's alpha follows the text alpha, scaled to 0–1.
					clockArray.setAlpha(tempNum * 1f / 256);
				}
			}catch(Exception e){
				
			}
			// Reposts itself until the animation end or detaching from the window removes the callback.
			handler.postDelayed(colorRunnable, 25);
		}
	}

}
