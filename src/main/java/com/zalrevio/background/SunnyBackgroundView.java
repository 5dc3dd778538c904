/*
 * Animates a sunny day: sun, sun-center and sunshine ImageViews run view animations, while one
 * cloud bitmap is painted twice in dispatchDraw and slid right by a worker thread. The worker's
 * lifetime is governed by the runningThreads map. Each thread loops while its own entry is true;
 * start marks the previous thread false and registers a new one, and stop marks the current thread
 * false. handler5, a RefreshHandler2 given this view, is sent MSG_SUNSHINE_FRAME on animated
 * starts. stop also recycles the cloud, and release recycles the remaining bitmaps, clears the map
 * and cancels the animations.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SunnyBackgroundView extends BaseWeatherView implements Runnable {

	public static final String SUN_IMAGE = "sun.png";
	public static final String SUN_CENTER_IMAGE = "sun_center.png";
	public static final String SUNSHINE_IMAGE = "sunshine.png";
	public static final String CLOUD_IMAGE = "cloud.png";
	public static final String STATIC_BG_IMAGE = "static_bg_sunny.jpg";
	
	private ImageView sunView;
	private Bitmap sunBitmap;
	private ImageView sunCenterView;
	private Bitmap sunCenterBitmap;
	private ImageView sunshineView;
	private Bitmap sunshineBitmap;
	private ImageView backgroundView;
	private Animation sunAnim;
	private Animation sunshineAnim;
	private Animation sunCenterAnim;
	private Bitmap cloudBitmap;
	/**
	 * The screen width, used as the cloud's wrap-around edge. It is set only on the animated path
	 * and stays 0 otherwise.
	 */
	private int wrapWidth;
	private Thread animThread;
	
	/**
	 * Maps each worker thread to whether it should keep looping. A thread removes its own entry
	 * when its loop ends normally.
	 */
	public ConcurrentHashMap<Thread, Boolean> runningThreads;
	
	private static final int FRAME_DELAY_MS = 50;
	
	private float cloudX = 0.0f;
	private float cloudX2 = 0.0f;
	
	public SunnyBackgroundView(Context context) {
		super(context);
		// The base context field has to be set before initViews and the preference lookups read
		// it.
		this.context = context;
		initViews();
		// This runs for every switch value, including 0, where showStaticBackground has already
		// run.
		setBackgroundResource(R.drawable.bg_sunny);
	}
	public SunnyBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SunnyBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void start() {
		loadAnimations();
		loadBitmaps();
		int switchType = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		switch (switchType) {
		case 1:
			break;
		case 2:
			// Removing the pending frame message first leaves exactly one queued, however often
			// start is called.
			handler5.removeMessages(MSG_SUNSHINE_FRAME);
			handler5.sendEmptyMessage(MSG_SUNSHINE_FRAME);
			// The map is created lazily, both on the first animated start and after release has
			// set it to null.
			if (runningThreads == null) {
				runningThreads = new ConcurrentHashMap<Thread, Boolean>();
			}
			// The old thread reads its false entry at its next check, up to one 50 ms sleep later,
			// so for that interval it runs alongside the new thread.
			if (animThread != null) {
				runningThreads.put(animThread, false);//通知老线程结束
			}
			//紧接着启动新的线程
			animThread = new Thread(this);
			runningThreads.put(animThread, true);//保存新线程的引用
			animThread.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts all three view animations. Any exception, such as a null view on the static path, is
	 * printed, and the animations after it are skipped.
	 */
	final void startAnimations() {
		try {
			sunView.startAnimation(sunAnim);
			sunshineView.startAnimation(sunshineAnim);
			sunCenterView.startAnimation(sunCenterAnim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		try {
			// The isRecycled check matters because stop recycles cloudBitmap while the view can
			// still be redrawn.
			if(cloudBitmap != null && !cloudBitmap.isRecycled()) {
				canvas.drawBitmap(cloudBitmap, cloudX, 0.0f, null);
				canvas.drawBitmap(cloudBitmap, cloudX2, 0.0f, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void stop() {
		// stop removes the pending frame, freezes the sun views, signals the worker and recycles
		// the cloud. The next start therefore reloads the cloud and resets both positions.
		handler5.removeMessages(MSG_SUNSHINE_FRAME);
		if (sunView != null) {
			sunView.clearAnimation();
		}
		if (sunCenterView != null) {
			sunCenterView.clearAnimation();
		}
		if (sunshineView != null) {
			sunshineView.clearAnimation();
		}
		//通知线程结束
		if (runningThreads != null && null != animThread) {
			runningThreads.put(animThread, false);
		}
		if (cloudBitmap != null) {
			cloudBitmap.recycle();
			cloudBitmap = null;
		}
	}

	@Override
	public void onFadeOutStart() {
		super.onFadeOutStart();
		if (sunView != null) {
			sunView.clearAnimation();
		}
		if (sunCenterView != null) {
			sunCenterView.clearAnimation();
		}
	}

	/**
	 * Set in a field initializer, so it exists before the constructor body runs.
	 */
	Handler handler5 = new RefreshHandler2(this);
	
	private static final int MSG_SUNSHINE_FRAME = 1000;

	private void initViews() {
		int switchType = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		switch (switchType) {
		case 0:
			bgFileName = STATIC_BG_IMAGE;
			showStaticBackground();
			break;
		default:
			LayoutInflater.from(context).inflate(R.layout.sunny_background, this);
			sunView = (ImageView) findViewById(R.id.sun);
			sunCenterView = (ImageView) findViewById(R.id.sun_center);
			sunshineView = (ImageView) findViewById(R.id.sunshine);
			// Only the animated path records the screen width; on the static path the views stay
			// null.
			wrapWidth = SystemUtils.getScreenWidth(context);
			break;
		}
	}

	private void loadBitmaps() {
		try {
			// The sun bitmaps load once, keyed on sunBitmap, and are reused until release nulls
			// them.
			if (null == sunBitmap) {
				sunBitmap = BitmapLoader.loadBitmap(SUN_IMAGE, bgResDir, context);
				sunCenterBitmap = BitmapLoader.loadBitmap(SUN_CENTER_IMAGE, bgResDir, context);
				sunshineBitmap = BitmapLoader.loadBitmap(SUNSHINE_IMAGE, bgResDir, context);
				sunView.setImageBitmap(sunBitmap);
				sunshineView.setImageBitmap(sunshineBitmap);
				sunCenterView.setImageBitmap(sunCenterBitmap);
			}
			
			if (null == cloudBitmap) {
				cloudBitmap = BitmapLoader.loadBitmap(CLOUD_IMAGE, bgResDir, context);
				cloudX = 0.0f;
				// With a 500 px cloud, cloudX2 becomes -400, so the second copy spans -400 to 100
				// while the first spans 0 to 500, overlapping by 100 px.
				cloudX2 = -cloudBitmap.getWidth() + 100;//第一次显示的时候第二个云要与第一个有一定的距离
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAnimations() {
		int switchType = PreferenceHelper.getInstance(context).getAnimationSwitch(
				context);
		switch (switchType) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			// Fill-after keeps each view at its animation's final transform once the animation
			// ends.
			sunshineAnim = AnimationUtils.loadAnimation(context,
					R.anim.sunshine_animation);
			sunshineAnim.setFillAfter(true);
			
			sunCenterAnim = AnimationUtils.loadAnimation(context,
					R.anim.sun_center_animation);
			sunCenterAnim.setFillAfter(true);
			
			sunAnim = AnimationUtils.loadAnimation(context,
					R.anim.sun_animation);
			sunAnim.setFillAfter(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void release() {
		if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
			cloudBitmap.recycle();
			cloudBitmap = null;
		}
		if (sunBitmap != null && !sunBitmap.isRecycled()) {
			if (sunView != null) {
				sunView.setImageDrawable(null);
			}
			sunBitmap.recycle();
			sunBitmap = null;
		}
		if (null != sunCenterBitmap && !sunCenterBitmap.isRecycled()) {
			if (sunCenterView != null) {
				sunCenterView.setImageDrawable(null);
			}
			sunCenterBitmap.recycle();
			sunCenterBitmap = null;
		}
		if (null != sunshineBitmap && !sunshineBitmap.isRecycled()) {
			if (sunshineView != null) {
				sunshineView.setImageDrawable(null);
			}
			sunshineBitmap.recycle();
			sunshineBitmap = null;
		}
		if (null != staticBitmap && !staticBitmap.isRecycled()) {
			staticImage.setImageDrawable(null);
			staticBitmap.recycle();
			staticBitmap = null;
		}
		// Dropping the map means the next animated start builds a fresh one.
		if (runningThreads != null) {
			runningThreads.clear();
			runningThreads = null;
		}
		
		// Each animation is cancelled and its reference dropped; the next start with switch value
		// 2 reloads all three.
		if (sunshineAnim != null) {
			sunshineAnim.cancel();
			sunshineAnim = null;
		}
		
		if (sunAnim != null) {
			sunAnim.cancel();
			sunAnim = null;
		}
		
		if (sunCenterAnim != null) {
			sunCenterAnim.cancel();
			sunCenterAnim = null;
		}
	}
	
	@Override
	public void run() {
		try {
			// Each thread reads its own entry every frame. If the entry or the map is missing, as
			// after release, get returns null or throws, the unboxing fails, and the outer catch
			// ends the thread silently without the removal below.
			while (runningThreads.get(Thread.currentThread())) {
				cloudX += 1.0f;
				cloudX2 += 1.0f;
				// A cloud that passes wrapWidth re-enters fully hidden on the left, so a 500 px
				// cloud restarts at -500.
				if (cloudX > wrapWidth) {
					cloudX = -cloudBitmap.getWidth();
				}
				if (cloudX2 > wrapWidth) {
					cloudX2 = -cloudBitmap.getWidth();
				}
				postInvalidate();
				// The fixed 50 ms sleep caps the movement at about 20 steps, or 20 px, per second.
				int delayTime = FRAME_DELAY_MS;
				try {
					Thread.sleep(delayTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//循环结束就意味着线程结束,已经刷新到最新状态所以要在map中删除这个线程
			runningThreads.remove(Thread.currentThread());
		} catch (Exception e) {}
	}
	
	@Override
	public AnimType getAnimType() {
		return AnimType.DAY_ANIM;
	}

}
