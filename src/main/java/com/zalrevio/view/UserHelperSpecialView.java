/*
 * Builds a help panel that shows a device-specific list of auto-start setup steps and a grid of
 * apps, each of which opens its own guide. The constructors inflate the layout and call initViews,
 * which first fills the auto-start section. It then wires the links and builds the grid. Grid taps
 * start AutoStartActivity with values read from parallel arrays at the tapped position. clear()
 * empties the grid data and the shared image cache.
 */
package com.zalrevio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.AutoStartActivity;
import com.zalrevio.activity.WidgetActivity;
import com.zalrevio.tools.SystemUtils;
import com.image.cache.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 使用帮助 对已知手机(华为，联想，中兴，小米，HTC)自启动设置的细化
 */

public class UserHelperSpecialView extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * The tap handler in initViews casts this to Activity, so the view must be built from an
	 * Activity context.
	 */
	Context mContext;
	/** 安全条目数据 */
	private ArrayList<HashMap<String, Object>> mSafeAppData;
	private CustomGridView mGridView;
	private LinearLayout mAutoStartContainer;

	/**
	 * The "brand" segment is replaced by the detected brand key and "*" by the 1-based step
	 * number, giving one image per step.
	 */
	private String imgUrl = "http://help.example/daohang/help_center/add_white_list/mobile_phone/brand/*.jpg";

	/** 图标 */
	private int[] mSafeAppIcons = new int[] { R.drawable.safe_app_icon_360, R.drawable.safe_app_icon_tencent,
			R.drawable.safe_app_icon_baidu, R.drawable.safe_app_icon_liebao, R.drawable.safe_app_icon_androidmaster,
			R.drawable.safe_app_icon_lbe, R.drawable.safe_app_icon_jinshan };
	/** 默认图示，未识别机型时使用 */
	private int[] mDrawables = new int[] { R.drawable.user_helper_child_special_1, R.drawable.user_helper_child_special_2,
			R.drawable.user_helper_child_special_3 };
	/** app名字 */
	private String[] mSafeAppNames = new String[] { "360手机卫士", "腾讯手机管家", "百度手机卫士", "猎豹清理大师", "安卓优化大师",
			"LBE安全大师", "金山电池医生" };

	/**
	 * The icons, names, image folders and subtitle ids are parallel arrays. Entry i in each
	 * belongs to the same app, so their order and lengths must stay in step.
	 */
	private String[] mImagePath = new String[] { "360_Security_guards", "Tencent_Mobile_housekeeper", "baidu_Security_guards",
			"Cheetah_cleanup_master", "Android_optimized_master", "LBE", "Kingsoft_Battery" };

	/** 子标题 id */
	private int[] mSubTitleIds = new int[] { R.array.auto_start_360, R.array.auto_start_tencent, R.array.auto_start_baidu,
			R.array.auto_start_liebao, R.array.auto_start_optimize_master, R.array.auto_start_lbe, R.array.auto_start_kingsoft };

	/**
	 * The layout is inflated before initViews, because initViews looks up child views with
	 * findViewById.
	 */
	public UserHelperSpecialView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.user_helper_child_special, this);
		initViews();
	}

	/**
	 * This constructor does the same work as the single-argument one, for views inflated from XML.
	 */
	public UserHelperSpecialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.user_helper_child_special, this);
		initViews();
	}

	/**
	 * initViews:初始化界面
	 */
	private void initViews() {
		initAutoStart();
		TextView title = (TextView) findViewById(R.id.tv_tip);
		title.setText("将云朵预报加入系统的“自启动”列表：");
		TextView content1 = (TextView) findViewById(R.id.content_1);
		content1.setText(Html.fromHtml("<u>"+"点击查看如何添加"+"</u>"));
		content1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Statistics.onEvent(mContext, "使用帮助_如何添加_点击");
				Intent intent = new Intent(mContext, WidgetActivity.class);
				intent.putExtra("item_index", 0);//指定第几个widget 界面
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
			}
		});
		TextView tv1 = (TextView) findViewById(R.id.title_1);
		TextView tv2 = (TextView) findViewById(R.id.title_2);
		// Each title's layout text contains a literal placeholder word, which is replaced here by
		// the label from SystemUtils.
		String para = SystemUtils.getWidgetLabel();
		tv1.setText(tv1.getText().toString().replace("小组件", para));
		tv2.setText(tv2.getText().toString().replace("小组件", para));

		// gridview data
		mGridView = (CustomGridView) findViewById(R.id.userHelperGridView);
		// Each icon index gets one map. The loop is bounded by the icon count, so mSafeAppNames
		// must have at least as many entries.
		mSafeAppData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mSafeAppIcons.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", mSafeAppIcons[i]);
			map.put("itemText", mSafeAppNames[i]);
			mSafeAppData.add(map);
		}

		// gridview set adapter
		SimpleAdapter adapter = new SimpleAdapter(mContext, mSafeAppData, R.layout.user_helper_child_special_gv_item, new String[] { "itemImage",
				"itemText" }, new int[] { R.id.itemImage, R.id.itemText });
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	private void initAutoStart() {
		mAutoStartContainer = (LinearLayout) findViewById(R.id.auto_start_container);
		// Brand and model are joined and lower-cased. For example, "HUAWEI" + "P10" becomes
		// "huaweip10", which matches the huawei branch.
		String buildInfo = Build.BRAND + Build.MODEL;
		buildInfo = buildInfo.toLowerCase();
		String[] autoStarts = null;
		
		String img=buildInfo;
		// The first matching branch wins, so zte is tested before huawei. Xiaomi is detected by
		// SystemUtils rather than by the string.
		if(!TextUtils.isEmpty(buildInfo)){
			if(buildInfo.contains("zte")){
				img="zte";
				autoStarts = getResources().getStringArray(R.array.auto_start_zte);
			}else if(buildInfo.contains("huawei")){
				img="huawei";
				autoStarts = getResources().getStringArray(R.array.auto_start_huawei);
				
			}else if(buildInfo.contains("lenovo")){
				img="lenovo";
				autoStarts = getResources().getStringArray(R.array.auto_start_lenovo);
				
			}else if(SystemUtils.isXiaomi(null)){
				img="xiaomi";
				autoStarts = getResources().getStringArray(R.array.auto_start_xiaomi);
				
			}else if(buildInfo.contains("htc")){
				img="htc";
				autoStarts = getResources().getStringArray(R.array.auto_start_HTC);
			}
		}
		boolean useDefault=false;
		// When no brand matched, generic steps are shown with bundled drawables instead of
		// downloaded images.
		if(autoStarts == null){
			autoStarts=getResources().getStringArray(R.array.auto_start_default);
			useDefault=true;
		}

		DisplayMetrics display = SystemUtils.getDisplayMetrics(mContext);
		float density = display.density;
		int width = SystemUtils.getScreenWidth(mContext);
		//图片高度
		int height = (int) (157 * density);
		
		try {
			for (int i = 0; i < autoStarts.length; i++) {
				TextView mAutoStart = new TextView(mContext);
				mAutoStart.setTextSize(15f);
				mAutoStart.setText(autoStarts[i]);
				mAutoStart.setTextColor(Color.parseColor("#666666"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Margins are given in dp and converted with the same density. At density 2.0 that
				// is 26 px above and below and 40 px on the left.
				params.topMargin = params.bottomMargin = (int) (13 * density);
				params.leftMargin = (int) (20 * density);
				mAutoStartContainer.addView(mAutoStart, params);
				// and then insert the image
				ImageView vv=new ImageView(mContext);
				// Each step's image is added directly after its text line, so the steps and images
				// alternate in the container.
				mAutoStartContainer.addView(vv,width, height);
				if(useDefault){
					vv.setImageResource(mDrawables[i]);
				}else{
					// For huawei step 2, the path ends in "/huawei/2.jpg".
					String path=imgUrl.replace("brand", img).replace("*", ""+(i+1));
					// The image view is set to GONE before displayImage is called.
					vv.setVisibility(View.GONE);
					ImageCache.getInstance(mContext,mContext.getString(R.string.cache_dir)).displayImage(path, vv);					
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	/**
	 * clear:清空列表并清除图片缓存
	 */
	public void clear() {
		// Only the backing list is cleared; the adapter itself is not touched here.
		if (mSafeAppData != null)
			mSafeAppData.clear();
		// Fetches the ImageCache instance for the same cache directory used to load the step
		// images and clears it.
		ImageCache.getInstance(mContext,mContext.getString(R.string.cache_dir)).clearCache();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, AutoStartActivity.class);
		// The tapped position indexes all of the parallel arrays, so each extra describes the same
		// app.
		Statistics.onEvent(mContext, "使用帮助_安全软件_点击_" + mSafeAppNames[position]);
		intent.putExtra(SAFE_APP_NAME, mSafeAppNames[position]);
		intent.putExtra(IMAGE_PATH, mImagePath[position]);
		intent.putExtra(SUBTITLE_ID, mSubTitleIds[position]);
		mContext.startActivity(intent);
	}

	/**
	 * Intent extra keys that the activity started from onItemClick reads back.
	 */
	public static final String SAFE_APP_NAME = "safe_app_name";
	public static final String IMAGE_PATH = "image_path";
	public static final String SUBTITLE_ID = "subtitle_id";
}
