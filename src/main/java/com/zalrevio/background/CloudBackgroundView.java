/*
 * Draws a cloudy-sky background with three cloud bitmaps, plus second copies of two of them,
 * drifting right across the view. A worker thread advances the shared x positions and calls
 * postInvalidate, and dispatchDraw paints them on the UI thread. Construction shows a static image
 * when the animation switch is 0; otherwise it sets the cloudy drawable and derives the frame
 * delay from screen density. start loads the bitmaps and launches the thread only when the switch
 * is 2. stop clears the flag the loop checks each frame, and release recycles the bitmaps.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

public class CloudBackgroundView extends BaseWeatherView implements Runnable {

	public static final String CLOUD1_IMAGE = "cloud1.png";
	public static final String CLOUD2_IMAGE = "cloud2.png";
	public static final String CLOUD3_IMAGE = "cloud3.png";
	
	private Bitmap cloud1Bitmap;
	private Bitmap cloud2Bitmap;
	private Bitmap cloud3Bitmap;
	private int screenWidth;
	/**
	 * This field is static, so every instance shares one delay, and the last instance set up on
	 * the animated path decides it for all of them.
	 */
	private static int frameDelayMs = 50;
	private Thread animThread;
	private boolean running = false;
	private float cloud1X = 0.0f;
	private float cloud2X = 0.0f;
	private float cloud3X = 0.0f;
	/**
	 * Each copy starts exactly one bitmap width left of its original, so the pair forms a seamless
	 * band that moves at the same speed.
	 */
	private float cloud2CopyX = 0.0f;
	private float cloud3CopyX = 0.0f;
	private float density;
	
	public CloudBackgroundView(Context context) {
		super(context);
		setupBackground();
	}
	
	public CloudBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupBackground();
	}
	
	public CloudBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupBackground();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		try {
			// The clouds are drawn back to front (cloud3, then cloud2, then cloud1), so cloud1
			// lands on top. The y offsets scale with density, so at density 2 cloud3 sits at 290
			// px.
			if(cloud1Bitmap != null) {
				canvas.drawBitmap(cloud3Bitmap, cloud3X, 145.0f * density, null);
				canvas.drawBitmap(cloud2Bitmap, cloud2X, 126.0f * density, null);
				
				canvas.drawBitmap(cloud3Bitmap, cloud3CopyX, 145.0f * density, null);
				canvas.drawBitmap(cloud2Bitmap, cloud2CopyX, 126.0f * density, null);
				
				canvas.drawBitmap(cloud1Bitmap, cloud1X, 103.0f * density, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	private void setupBackground() {
		// A value of 0 selects the static image; any other value keeps the animated drawable and
		// density-based timing.
		int switchType = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		switch (switchType) {
		case 0:
			bgFileName = "static_bg_cloudy.jpg";
			showStaticBackground();
			break;
		default:
			setBackgroundResource(R.drawable.bg_cloudy);
			DisplayMetrics dm = SystemUtils.getDisplayMetrics(getContext());
			density = dm.density;
			// The guard stops a zero density from dividing to infinity, which the int cast would
			// turn into Integer.MAX_VALUE.
			if(density > 0) {
				// denser screens get a shorter frame delay
				frameDelayMs = (int) (150f / density);
			}
			break;
		}
	}
	
	private void init(Context context) {
		try {
			// The bitmaps load only once; later start calls reuse them until release sets
			// cloud1Bitmap back to null.
			if (null == cloud1Bitmap) {
				cloud1Bitmap = BitmapLoader.loadBitmap(CLOUD1_IMAGE, bgResDir, context);
				cloud2Bitmap = BitmapLoader.loadBitmap(CLOUD2_IMAGE, bgResDir, context);
				cloud3Bitmap = BitmapLoader.loadBitmap(CLOUD3_IMAGE, bgResDir, context);
				screenWidth = SystemUtils.getScreenWidth(context);

				// This is integer division, so a 301 px wide cloud starts at -100, with about a
				// third of it off the left edge.
				cloud1X = -cloud1Bitmap.getWidth() / 3;
				// With a 1080 px screen and a 400 px cloud, the original starts at 680 and its
				// copy (set below) at 280, so they touch edge to edge.
				cloud2X = screenWidth - cloud2Bitmap.getWidth();
				cloud3X = screenWidth - cloud3Bitmap.getWidth();
				
				cloud2CopyX = screenWidth - cloud2Bitmap.getWidth() * 2;
				cloud3CopyX = screenWidth - cloud3Bitmap.getWidth() * 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		// Only switch value 2 animates. The running check keeps a repeated start from spawning a
		// second thread while one is active.
		if (PreferenceHelper.getInstance(context).getAnimationSwitch(context) == 2) {
			init(context);
			if (!running) {
				running = true;
				animThread = new Thread(this);
				animThread.start();
			}
		}
	}

	@Override
	public void stop() {
		// The worker sees the cleared flag at its next loop check, so it can run up to one more
		// frame and one more sleep.
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			try {
				// cloud2 and its copy move at half the speed of the others.
				cloud1X += 1.0f;
				cloud2X += 0.5f;
				cloud3X += 1.0f;
				
				cloud2CopyX += 0.5f;
				cloud3CopyX += 1.0f;
				
				// Once a cloud's left edge passes the right side, it re-enters fully hidden on the
				// left. A 400 px cloud restarts at -400.
				if (cloud1X > screenWidth) {
					cloud1X = -cloud1Bitmap.getWidth();
				}
				
				if (cloud2X > screenWidth) {
					cloud2X = -cloud2Bitmap.getWidth();
				}
				
				if (cloud3X > screenWidth) {
					cloud3X = -cloud3Bitmap.getWidth();
				}
				if (cloud2CopyX > screenWidth) {
					cloud2CopyX = -cloud2Bitmap.getWidth();
				}
				
				if (cloud3CopyX > screenWidth) {
					cloud3CopyX = -cloud3Bitmap.getWidth();
				}
				// postInvalidate is the thread-safe way to request a redraw, so dispatchDraw runs
				// on the UI thread with the new positions.
				postInvalidate();
				try {
					Thread.sleep(frameDelayMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				running = false;
			}
		}
	}
	
	@Override
	public void release() {
		// Each bitmap is recycled at most once and then nulled, so the next start reloads it
		// through init.
		if (cloud1Bitmap != null && !cloud1Bitmap.isRecycled()) {
			cloud1Bitmap.recycle();
			cloud1Bitmap = null;
		}
		if (cloud2Bitmap != null && !cloud2Bitmap.isRecycled()) {
			cloud2Bitmap.recycle();
			cloud2Bitmap = null;
		}
		if (cloud3Bitmap != null && !cloud3Bitmap.isRecycled()) {
			cloud3Bitmap.recycle();
			cloud3Bitmap = null;
		}
		// The static image is cleared from its view before recycling, so the view never draws a
		// recycled bitmap.
		if (staticBitmap != null && !staticBitmap.isRecycled()) {
			if (staticImage != null) {
				staticImage.setImageDrawable(null);
			}
			staticBitmap.recycle();
			staticBitmap = null;
		}
	}
	
	@Override
	public AnimType getAnimType() {
		return AnimType.DAY_ANIM;
	}
	
}
