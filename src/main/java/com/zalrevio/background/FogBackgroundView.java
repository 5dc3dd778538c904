/*
 * Shows a fog background. When the animation switch is 0 it displays a static image; otherwise it
 * sets the fog drawable and, on start, overlays a full-size ImageView holding a fog bitmap.
 * Nothing moves, so stop does nothing. release recycles the fog bitmap and any static bitmap.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;

public class FogBackgroundView extends BaseWeatherView {

	public static final String FOG_IMAGE = "fog.jpg";
	
	public FogBackgroundView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The context is saved by init so that start can build the overlay view and load the bitmap
	 * later.
	 */
	private Context context5;

	private void init(Context context) {
		context5 = context;
		int switchType = PreferenceHelper.getInstance(context5).getAnimationSwitch(context5);
		switch (switchType) {
		case 0:
			bgFileName = "static_bg_fog.jpg";
			showStaticBackground();
			break;
		default:
			setBackgroundResource(R.drawable.bg_fog);
			break;
		}
	}

	public FogBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FogBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void start() {
		// The overlay is created and added only once. Passing -1 for width and height means
		// MATCH_PARENT, and FIT_XY stretches the bitmap to fill it.
		if(fogView == null) {
			fogView = new ImageView(context5);
			fogView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(fogView, -1, -1);
		}
		// After release nulls fogBitmap, the next start reloads it. If loading returns null, the
		// overlay keeps whatever it showed before.
		if(fogBitmap == null) {
			fogBitmap = BitmapLoader.loadBitmap(FOG_IMAGE, bgResDir , context5);
		}
		if (fogBitmap != null) {
			fogView.setImageBitmap(fogBitmap);
		}
	}

	@Override
	public void stop() {}

	public Bitmap fogBitmap;
	private ImageView fogView;
	
	@Override
	public void release() {
		if(fogBitmap != null) {
			fogBitmap.recycle();
			fogBitmap = null;
		}
		// The static bitmap is detached from its view before recycling, so the view does not draw
		// it afterwards.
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
		return AnimType.ALL_ANIM;
	}

}
