/*
 * Renders a clear night sky: a flickering star, two shooting stars and a starry overlay, each in
 * an ImageView from an inflated layout. Only the one-argument constructor sets the context, builds
 * the views and sets the background; the attribute constructors do neither. start loads the
 * animations (switch value 2 only) and the bitmaps, then on switch 2 resets and queues three
 * message codes on handler6, a LightningHandler given this view. stop removes those messages and
 * clears the running view animations. release detaches and recycles every bitmap.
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
import android.widget.RelativeLayout;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;

public class StarryNightBackgroundView extends BaseWeatherView {

	public static final String STAR_IMAGE = "star.png";
	public static final String STARRY_NIGHT_IMAGE = "starry_night.png";
	public static final String SMALL_SHOOTING_STAR_IMAGE = "shooting_star_small.png";
	public static final String BIG_SHOOTING_STAR_IMAGE = "shooting_star_big.png";
	public static final String STATIC_BG_IMAGE = "static_bg_sunny_night.jpg";
	
	ImageView starView;
	private Bitmap starBitmap;
	private ImageView starryNightView;
	private Bitmap starryNightBitmap;
	private Bitmap smallShootingStarBitmap;
	private Bitmap bigShootingStarBitmap;
	ImageView smallShootingStarView;
	ImageView bigShootingStarView;
	Animation starAnim;
	Animation smallShootingStarAnim;
	Animation bigShootingStarAnim;
	/**
	 * The two arrays pair by index into four star positions, while currentStarIndex starts outside
	 * their 0 to 3 range.
	 */
	int[] starXs = {464, 90, 186, 326};//设置星星的X坐标
	int[] starYs = {226, 206, 196, 270};//设置星星的Y坐标
	int currentStarIndex = -1;
	/**
	 * These params are taken from the inflated star view and stay null on the static path.
	 */
	RelativeLayout.LayoutParams starLayoutParams;
	
	public StarryNightBackgroundView(Context context) {
		super(context);
		// The base context field has to be set before initViews and the preference lookups read
		// it.
		this.context = context;
		initViews();
		// This runs for every switch value, including 0, where showStaticBackground has already
		// run.
		setBackgroundResource(R.drawable.bg_sunny_night);
	}
	
	public StarryNightBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StarryNightBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void start() {
		loadAnimations();
		loadBitmaps();
		int switchType = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		switch (switchType) {
		// Switch value 1 loads bitmaps but schedules nothing, so the views stay still.
		case 1:
			break;
		case 2:
			// Removing each code before sending it keeps repeated start calls from stacking
			// duplicates. The flicker and small shooting star fire at once; the big one follows
			// 1000 ms later.
			handler6.removeMessages(MSG_STAR_FLICKER);
			handler6.removeMessages(MSG_SHOOTING_STAR_SMALL);
			handler6.removeMessages(MSG_SHOOTING_STAR_BIG_DELAYED);
			handler6.sendEmptyMessage(MSG_STAR_FLICKER);
			handler6.sendEmptyMessage(MSG_SHOOTING_STAR_SMALL);
			handler6.sendEmptyMessageDelayed(MSG_SHOOTING_STAR_BIG_DELAYED,1000);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void stop() {
		// Removing the messages prevents new animation rounds, and clearing each view's animation
		// stops the round in progress. The null checks cover the static path, where the views were
		// never inflated.
		handler6.removeMessages(MSG_STAR_FLICKER);
		handler6.removeMessages(MSG_SHOOTING_STAR_SMALL);
		handler6.removeMessages(MSG_SHOOTING_STAR_BIG_DELAYED);
		if(starView != null) {
			starView.clearAnimation();
		}
		if(bigShootingStarView != null) {
			bigShootingStarView.clearAnimation();
		}
		if(smallShootingStarView != null) {
			smallShootingStarView.clearAnimation();
		}
	}
	
	private static final int MSG_STAR_FLICKER = 1001;
	private static final int MSG_SHOOTING_STAR_SMALL = 1002;
	private static final int MSG_SHOOTING_STAR_BIG_DELAYED = 1003;

	/**
	 * Created in a field initializer, so the handler binds to the looper of the thread
	 * constructing the view.
	 */
	private Handler handler6 = new LightningHandler(this);

	private void initViews() {
		int switchType = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		switch (switchType) {
		case 0:
			bgFileName = STATIC_BG_IMAGE;
			showStaticBackground();
			break;
		default:
			LayoutInflater.from(context).inflate(R.layout.sunny_night_background,this);
			starView = (ImageView)findViewById(R.id.star);
			bigShootingStarView = (ImageView)findViewById(R.id.shooting_star_big);
			smallShootingStarView = (ImageView) findViewById(R.id.shooting_star_small);
			starryNightView = (ImageView)findViewById(R.id.starry_night);
			// The cast requires the star view's parent in the layout to be a RelativeLayout; any
			// other parent would throw ClassCastException.
			starLayoutParams = (RelativeLayout.LayoutParams) starView.getLayoutParams();
			break;
		}
	}

	private void loadBitmaps() {
		try {
			// A null starView means the static path, so nothing is loaded. The bitmaps load once
			// and are reused until release nulls starBitmap. If a load throws, the bitmaps loaded
			// before it stay set.
			if(null == starBitmap && null != starView) {
				starBitmap = BitmapLoader.loadBitmap(STAR_IMAGE, bgResDir , context);
				starryNightBitmap =	BitmapLoader.loadBitmap(STARRY_NIGHT_IMAGE, bgResDir , context);
				smallShootingStarBitmap = BitmapLoader.loadBitmap(SMALL_SHOOTING_STAR_IMAGE, bgResDir , context);
				bigShootingStarBitmap = BitmapLoader.loadBitmap(BIG_SHOOTING_STAR_IMAGE, bgResDir , context);
				starView.setImageBitmap(starBitmap);
				starryNightView.setImageBitmap(starryNightBitmap);
				smallShootingStarView.setImageBitmap(smallShootingStarBitmap);
				bigShootingStarView.setImageBitmap(bigShootingStarBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadAnimations() {
		int switchType = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		switch (switchType) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			bigShootingStarAnim = AnimationUtils.loadAnimation(context,
					R.anim.shooting_star_big_animation);
			// With fill-after set, each view keeps its animation's final transform after the
			// animation ends, instead of snapping back.
			bigShootingStarAnim.setFillAfter(true);
			smallShootingStarAnim = AnimationUtils.loadAnimation(context,
					R.anim.shooting_star_small_animation);
			smallShootingStarAnim.setFillAfter(true);
			
			starAnim = AnimationUtils.loadAnimation(context,
					R.anim.star_animation);
			starAnim.setFillAfter(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void release() {
		// Each view's drawable is cleared before its bitmap is recycled, so no view is left
		// pointing at a recycled bitmap.
		if(null != starBitmap && !starBitmap.isRecycled()) {
			starView.setImageDrawable(null);
			starBitmap.recycle();
			starBitmap = null;
		}
		
		if(null != starryNightBitmap && !starryNightBitmap.isRecycled()) {
			starryNightView.setImageDrawable(null);
			starryNightBitmap.recycle();
			starryNightBitmap = null;
		}
		
		if(null != smallShootingStarBitmap && !smallShootingStarBitmap.isRecycled()) {
			smallShootingStarView.setImageDrawable(null);
			smallShootingStarBitmap.recycle();
			smallShootingStarBitmap = null;
		} 
		
		if(null != bigShootingStarBitmap && !bigShootingStarBitmap.isRecycled()) {
			bigShootingStarView.setImageDrawable(null);
			bigShootingStarBitmap.recycle();
			bigShootingStarBitmap = null;
		}
		if(null != staticBitmap && !staticBitmap.isRecycled()) {
			staticImage.setImageDrawable(null);
			staticBitmap.recycle();
			staticBitmap = null;
		}
	}
	
	@Override
	public AnimType getAnimType() {
		return AnimType.NIGHT_ANIM;
	}

}
