/*
 * Shows a haze background. With the animation switch at 0 a static image is used; otherwise a
 * drawable background is set, and start adds a full-size ImageView showing a haze bitmap. The view
 * and the bitmap are created once and reused across start calls. release recycles the bitmap and
 * nulls it, so the next start loads it again.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;

/**
 * 雾霾
 * 
 */
public class HazeBackground extends BaseWeatherView {

	private ImageView hazeView;
	public static final String hazeImage = "haze.jpg";
	private Context context;
	public Bitmap hazeBitmap;

	public HazeBackground(Context context) {
		super(context);
		init(context);
	}

	public HazeBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HazeBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		int animationSwitch = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		if(animationSwitch == 0) {
			bgFileName = "static_bg_haze.jpg";
			showStaticBackground();
			return;
		}
		setBackgroundResource(R.drawable.bg_mai);
	}

	@Override
	public void start() {
		if (hazeView == null) {
			hazeView = new ImageView(context);
			// FIT_XY stretches the bitmap to the view's full width and height, ignoring its aspect
			// ratio.
			hazeView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			addView(hazeView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		}
		if(hazeBitmap == null){
			hazeBitmap = BitmapLoader.loadBitmap(hazeImage, bgResDir, context);
		}
		// A failed load leaves hazeBitmap null, so the view keeps whatever it showed and the next
		// start tries the load again.
		if(hazeBitmap != null){
			hazeView.setImageBitmap(hazeBitmap);
		}

	}

	@Override
	public void stop() {

	}

	@Override
	public void release() {
		if (hazeBitmap != null) {
			hazeBitmap.recycle();
			hazeBitmap = null;
		}
		if (staticBitmap != null && !staticBitmap.isRecycled()) {
			if (null != staticImage) {
				staticImage.setImageDrawable(null);
			}
			staticBitmap.recycle();
			staticBitmap = null;
		}
	}

	@Override
	public AnimType getAnimType() {
		return AnimType.ALL_ANIM;
	}
}
