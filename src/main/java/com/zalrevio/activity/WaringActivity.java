/*
 * Shows the weather warnings carried by an AreaWeatherInfo passed in the launching Intent as a
 * list, one row per warning, under a title naming the area they apply to. onCreate finds the
 * views, reads the Intent data (which also picks the page background), resolves the area name,
 * then attaches WarnAdapter, which reads the shared waringInfos list. Each row's signal image and
 * severity text are derived from colour words in the warning title, and its defence guide can be
 * expanded or collapsed by tapping its title. The share button, guarded against repeated taps,
 * opens a ShareDialog that captures the root view to a file and shares it with generated text and
 * a link for the resolved area.
 */
package com.zalrevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.Waring;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.share.WeatherShareUtils;
import com.zalrevio.tools.NotificationHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.StringUtils;
import com.zalrevio.view.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 预警页面
 */
public class WaringActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView backBt = null;
	ImageView mShare = null;
	
	BaseArea baseArea;
	Context mContext;
	private ListView mListView;
	/**
	 * Colour words searched for in a warning title; getWarningBg relies on this order, so index 0
	 * to 4 map to blue, yellow, orange, red and white images.
	 */
	String[] keyworks = { "蓝色", "黄色", "橙色", "红色", "白色" };//预警图片上的颜色
	RelativeLayout titleLayout = null;
    RelativeLayout layout = null;

    Dialog progressDialog;
   
    private ArrayList<Waring> waringInfos;
	private TextView mWarningArea;
	AreaWeatherInfo info = null;//天气数据实体类
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warnning_layout);
		// initView must run before initInfoAndWarningInfo, which sets the background on mRootView,
		// and before setWarningArea, which writes into mWarningArea; the adapter is attached last
		// so its first getCount already sees waringInfos.
		mContext = this;
		initView();
		initInfoAndWarningInfo();
		StatusBarUtils.setStatusBarPadding(titleLayout);//设置顶部距离状态栏高度的间距
		setWarningArea(info);
		initListView();
	}


	/**
	 * 获得天气实体类和预警数据
	 */
	private void initInfoAndWarningInfo() {
		// If the Intent has no extras, getExtras() returns null and the resulting exception is
		// caught here, so info and waringInfos stay null and the list shows no rows.
		try{
			Intent intent = getIntent();
			if(intent != null){
				info = (AreaWeatherInfo )intent.getExtras().getSerializable("weatherInfo");
				// A result of -1 means no background was chosen, so the layout's own background is
				// kept.
				int bgResId = WeatherCommon.getInstance().getBackgroundRes(info);
				if(bgResId != -1){
					mRootView.setBackgroundResource(bgResId);
				}
			}
			if(info != null){
				waringInfos = info.getAlertMultiterm();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置预警的城市信息
	 * @param info
	 */
	private void setWarningArea(AreaWeatherInfo info) {
		// Ids starting with "t_" are looked up only as towns, ids starting with "t1_" are tried in
		// the city database first and then as towns, and any other id only in the city database.
		// If nothing is found, the title text is left as the layout set it.
		String areaId = info == null ? null : info.getCityId();
		baseArea = null;
		if(!TextUtils.isEmpty(areaId)){
			if(areaId.startsWith("t_") || areaId.startsWith("t1_")){//城镇，直接获取城镇的数据
				if(areaId.startsWith("t_")){
					baseArea = TownUtil.getTownById(this, areaId);//获取小镇的信息
				}else{
					baseArea = DomesticCityDbUtil.getCityByAreaId(this, areaId);
					if(baseArea == null){
						baseArea = TownUtil.getTownById(this, areaId);
					}
				}
			}else{
				baseArea = DomesticCityDbUtil.getCityByAreaId(this, areaId); //获取城市信息
			}
		}
		if(baseArea != null){
			mWarningArea.setText(baseArea.getAreaName() + "预警");
		}
	}

	/**
	 * 初始化一些视图
	 */
	private void initView() {
		mRootView = findViewById(R.id.warning_root_view);
		backBt = (ImageView)findViewById(R.id.waring_back);
		titleLayout = (RelativeLayout)findViewById(R.id.waring_title);
		mWarningArea = (TextView) findViewById(R.id.waring_area);
		mListView = (ListView)findViewById(R.id.warn_listview);
		mShare = (ImageView)findViewById(R.id.pager_share_bt);
		// Besides closing the page, the back button plays a slide-out-to-bottom exit animation.
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.waring_back){
					WaringActivity.this.finish();
					overridePendingTransition(R.anim.keep_position,R.anim.slide_out_bottom);
				}
			}
		});
		// The share button is handled by this activity's onClick.
		mShare.setOnClickListener(this);
		mShare.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化列表适配器
	 */
	private void initListView() {
		WarnAdapter adapter = new WarnAdapter();
		mListView.setAdapter(adapter);
	}
	
	/**
	 * 不需要刷新背景
	 */
	private void setWeatherBackground(){
		if(info != null && info.getDays7() != null && info.getDays7().get(0) != null && info.getDays7().get(0).getDayImg() != null){
			boolean isDay = true;// 日夜判断
			String imgDay = null;
			
			Calendar calendar = Calendar.getInstance();
			if(calendar.get(Calendar.HOUR_OF_DAY)<18&&calendar.get(Calendar.HOUR_OF_DAY)>=6) {//取白天背景图片
				imgDay = info.getDays7().get(0).getDayImg();
				isDay = true;
				
			}else {//取晚上背景图片
				imgDay = info.getDays7().get(0).getNightImg();
				isDay = false;
			} 
			if(imgDay != null){
	            //根据天气图标判断展示的背景图片
                if(imgDay.equals("65") || imgDay.equals("62") || imgDay.equals("63") || imgDay.equals("19") || imgDay.equals("20") || imgDay.equals("10") || imgDay.equals("41") || imgDay.equals("13") || imgDay.equals("16") || imgDay.equals("14")|| imgDay.equals("42") || imgDay.equals("39") || imgDay.equals("37") || imgDay.equals("11") || imgDay.equals("64") || imgDay.equals("12") || imgDay.equals("40") || imgDay.equals("60") || imgDay.equals("61")){
                 
               
                 }else if(imgDay.equals("32")){
                    if(isDay){//白天
                     
                    }else{//晚上
                      
                    }
                 }else if ( imgDay.equals("28") ||  imgDay.equals("26") ){
                    if(isDay){//白天
                       
                    }else{//晚上
                      
                    }
                  }else{
                     
                  }
			}
		}
	}
	
	@Override
	public  void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WaringActivity");
		MobclickAgent.onResume(this);
		Statistics.onResume(this);
        //删除对应城市的天气通知
        if(info != null){
            NotificationHelper.getInstance().cancelNotificationsByArea(mContext,info.getCityId(),"activity_alert");
        }

    }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WaringActivity");
		MobclickAgent.onPause(this);
		Statistics.onPause(this);
	}
	//防重复点击
	long timeLastClick = 0;
	@Override
	public void onClick(View v) {
		// Taps less than 300 ms after the last accepted one are ignored. Math.abs also lets a tap
		// through if the clock has moved backwards. getBitmapAndShare then applies a second check
		// through WeatherCommon.isDoubleClick.
		if(Math.abs(System.currentTimeMillis() - timeLastClick)>300){
			Statistics.onEvent(this, "预警信息页_分享");
			getBitmapAndShare();
			timeLastClick = System.currentTimeMillis();
		}
	}

	/**
	 * Builds a loading dialog that cannot be cancelled, with the image inside the loading layout
	 * running the loading animation. onStop dismisses the dialog held in the progressDialog field.
	 */
	private Dialog getProgressDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		Dialog progressDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		progressDialog.setCancelable(false);
		progressDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ImageView imgView = (ImageView) view.findViewById(R.id.sun);
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
		imgView.startAnimation(operatingAnim);
		return progressDialog;
	}

	
	/***********************************************************分享************************************************************/

	View mRootView = null;

	/**
	 * The bitmap height is the sum of the heights of all children, so content scrolled out of view
	 * is included. Each child is painted white first so that the RGB_565 bitmap, which has no
	 * alpha, gets an opaque background. The result goes through compressImage.
	 */
	public static Bitmap getBitmapByView(ScrollView scrollView) {
		int h = 0;
		// 获取scrollview实际高度
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		// 创建对应大小的bitmap
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return compressImage(bitmap);
	}

	
	/**
	 * 压缩图片大小，便于分享
	 * @param image
	 * @return
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;

		while ( baos.toByteArray().length / 1024>100) {	// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos

			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中

			options -= 10;// 每次都减少10
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;
	}
	
	/**
	 * 加载view成图片
	 * 
	 * @param v
	 * @return
	 */
	public static Bitmap loadBitmapFromView(View v) {
		if (v == null) {
			return null;
		}
		Bitmap screenshot;
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screenshot);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		return screenshot;
	}
	
	
	private void getBitmapAndShare() {
		if (!WeatherCommon.isDoubleClick()) {
			
			ShareDialog mShareDialog = new ShareDialog(mContext);
			mShareDialog.setOnEventListener(new ShareDialog.OnEventListener() {
				@Override
				public void onItemClick(String type) {
					// Resolves the area to share: towns are reloaded by id, international areas
					// are used as they are, and others are reloaded from the city database.
					// Nothing is shared when baseArea is null, and any failure is only printed.
					try {
						BaseArea areaTarget = null;
						if (baseArea != null) {
							if (baseArea.isTown()) {
								areaTarget = TownUtil.getTownById(mContext,	baseArea.getAreaId());
							} else if (baseArea.isInternational()) {
								areaTarget = baseArea;
							} else {
								areaTarget = DomesticCityDbUtil.getCityByAreaId(mContext, baseArea.getAreaId());
							}
							// Captures the whole page to an image file. A weather icon path and
							// share text are then built from info, and the text is built with
							// share type 3, the same type used for the share address.
							String imgShare = WeatherShareUtils.captureViewToFile(mContext, mRootView, true);
							String imgWeatherShare = WeatherShareUtils.getWeatherIconPath(mContext,info);
							String content = WeatherShareUtils.buildShareText(info, areaTarget, 3, null);
							// Platform sharing only starts when share text was produced.
							if(!TextUtils.isEmpty(content)){
								String url = areaTarget.getShareAddress(3);
								WeatherShareUtils.shareByPlatform(mContext, imgShare, content, url, imgWeatherShare, type);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancelEvent() {
				}
			});
			mShareDialog.show();
		}
	}

	/**
	 * 分享
	 * @param uri
	 */
	public void share(Uri uri) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if (uri != null) {
				shareIntent.setType("image/*");// 分享图片标识
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(Intent.createChooser(shareIntent, "分享到"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*********************************************************预警列表适配器****************************************************************/
	class WarnAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (waringInfos == null){
				return 0;
			}
			return waringInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return waringInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.warnning_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.waring_title_text);
				holder.waringImg = (ImageView)convertView.findViewById(R.id.waring_icon_img);
				holder.warningIdentity = (TextView) convertView.findViewById(R.id.warning_identity_text);
				holder.desc = (TextView)convertView.findViewById(R.id.waring_desc);
				holder.guide = (TextView)convertView.findViewById(R.id.waring_guide);
				holder.guideTitle = (TextView) convertView.findViewById(R.id.waring_guide_title);
				holder.divider = (View) convertView.findViewById(R.id.warn_divider);
				holder.dividerBelowWarning = convertView.findViewById(R.id.divider_below_warning_guide);
				holder.dividerAboveWarning = convertView.findViewById(R.id.divider_above_warning_guide);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			Waring info = waringInfos.get(position);
			holder.title.setText(info.getTitle());
			// The severity text is taken from the chosen image id, so the image and the text
			// always agree for a row.
			int imageId = getWarningBg(info);
			holder.waringImg.setBackgroundResource(imageId);
			holder.warningIdentity.setText(getWarningIdentity(imageId));
			setDesc(holder.desc, info.getDesc());
			setGuide(holder.guideTitle,holder.guide, info.getGuide(),getCount(),position);
			setDividerVisibility(holder.divider, position, getCount());
			// With no guide, both dividers around the guide section are hidden, not removed, so
			// the row keeps its spacing.
			if(TextUtils.isEmpty(info.getGuide())){
				holder.dividerBelowWarning.setVisibility(View.INVISIBLE);
				holder.dividerAboveWarning.setVisibility(View.INVISIBLE);
			}

			// Tapping the guide title toggles the guide body; the arrow points up while the body
			// is shown and down while it is hidden. A new listener is set on every bind, so a
			// recycled row always acts on its own holder.
			holder.guideTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(holder.guide.getVisibility() == View.GONE){
						setDrawable(holder.guideTitle,false);
						holder.guide.setVisibility(View.VISIBLE);
					}else{
						setDrawable(holder.guideTitle,true);
						holder.guide.setVisibility(View.GONE);
					}
				}
			});
			
			return convertView;
		}
	}
	
	/***************************** 判断状态，获取预警信号背景图片和预警信号图上文字 ***********************************/
	private int getWarningBg(Waring info){
		int waringResId = R.drawable.warning_conten_yellow;
        String title = info.getTitle();
		int index = 0;
        for (; index < keyworks.length; index++) {
            if (StringUtils.indexOf(title, keyworks[index])>0) {
                break;
            }
        }
        // 未匹配到颜色时按蓝色处理
        if (index >= keyworks.length) {
            index = 0;
        }
		switch (index) {
		case 0:
			waringResId = R.drawable.warning_conten_blue;
			break;
		case 1:
			waringResId = R.drawable.warning_conten_yellow;
			break;
		case 2:
			waringResId = R.drawable.warning_conten_orange;
			break;
		case 3:
			waringResId = R.drawable.warning_conten_red;
			break;
		case 4:
			waringResId = R.drawable.warning_conten_white;
			break;
		default:
			waringResId = R.drawable.warning_conten_yellow;
			break;
		}
		return waringResId;
	}

	/**
	 * 根据预警图标获取预警等级文字
	 * @param waringResId 图标
	 * @return
	 */
	private String getWarningIdentity(int waringResId) {
		// Maps the image chosen by getWarningBg to a severity label. The white image, and any id
		// not listed, gives null, which leaves the label empty.
		String text = null;
		switch (waringResId) {
			case R.drawable.warning_conten_white:
				text = null;
				break;
			case R.drawable.warning_conten_orange:
				text = "[严重]";
				break;
			case R.drawable.warning_conten_red:
				text = "[特别严重]";
				break;
			case R.drawable.warning_conten_yellow:
				text = "[较严重]";
				break;
			case R.drawable.warning_conten_blue:
				text = "[一般]";
				break;
		}
		return text;
	}
	/**
	 * 设置 预警内容
	 * @param textView
	 * @param content
	 */
	private void setDesc(TextView textView,String content){
		if(!TextUtils.isEmpty(content)){
			content = content.replace("<br/>", "\n")
			.replace("<br>", "\n")
			.replace("<br >","\n");
			//如果换行，则将多余的换行和空格删除
			if(content.contains("\r")||content.contains("\n")){
				content = content.replaceAll("\r","");
				content = content.replaceAll("\n","");
				content = content.trim();
			}
			content = "　" + content;
			textView.setText(content);
		}
	}
	
	
	
	/**
	 * Holds the row views found when a row is first inflated, so rebinding a recycled row needs no
	 * further lookups.
	 */
	class ViewHolder {
		TextView title;
		TextView warningIdentity;
		TextView desc;
		TextView guide;
		TextView guideTitle;
		ImageView waringImg;
        View divider;
        View dividerBelowWarning;
        View dividerAboveWarning;
	}

    /**
     * Only the last row hides its divider; other rows keep the layout's setting.
     */
    private void setDividerVisibility(View divider, int position, int count) {
        if(position == count -1){
            divider.setVisibility(View.GONE);
        }
    }

	/**
	 * guideview 显示/隐藏 设置
	 * @param text 防御指南标题
	 */
	private void setGuide(TextView text,TextView guide,String name,int count,int position){
		// With no guide, only the guide title is hidden. When there is a guide, the only row or
		// the last row starts expanded, with an up arrow; other rows keep the layout's default
		// state for the guide body.
		if(TextUtils.isEmpty(name)){
			text.setVisibility(View.GONE);
		}else{
		    if (count == 1 || position == count -1) {
		        guide.setVisibility(View.VISIBLE);
		        setDrawable(text,false);
		    }

			name = name.replace("<br/>", "\n")
			.replace("<br>", "\n")
			.replace("<br >","\n");
			//去除开头的换行
			if(!TextUtils.isEmpty(name)){
				// While the text begins with CR or LF, the first CR and the first LF are removed
				// and the text is trimmed, so blank lines left at the start by the <br>
				// replacement are dropped.
				while(name.startsWith("\r")||name.startsWith("\n")){
					name = name.replaceFirst("\r","");
					name = name.replaceFirst("\n","");
					name = name.trim();
				}
				guide.setText(name);
			}
		}
	}

	/**
	 * down selects the down arrow and otherwise the up arrow. The arrow is given an explicit size
	 * from dimension resources, which setCompoundDrawables requires, and is placed on the right of
	 * the text.
	 */
	final void setDrawable(TextView textView,boolean down) {
		Drawable drawable = null;
		if (down) {
			drawable = mContext.getResources().getDrawable(R.drawable.aqi_down);
		} else {
			drawable = mContext.getResources().getDrawable(R.drawable.aqi_up);
		}
		drawable.setBounds(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.xhdp13), mContext.getResources().getDimensionPixelSize(R.dimen.xhdp7));
		textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.xhdp3));
		textView.setCompoundDrawables(null, null, drawable, null);

	}
	
	@Override  
	protected void onStop() {  
		super.onStop();
		// The dialog is dismissed on stop only when the activity is not finishing.
		if(progressDialog != null && progressDialog.isShowing()){
			if(!isFinishing()){
				progressDialog.dismiss();
			}
		}
	}

}
