/*
 * Builds a help page that shows how to add the home-screen weather widget, with tips and pictures
 * chosen from the device. onCreateView inflates the layout once and returns the same view on later
 * calls. getInitializing first fills in the header with the added-count, then picks a tip array by
 * matching the device brand and model. It adds a text view for each tip, plus pictures, and
 * finally calls addFooter. For a recognised device the pictures load through ImageCache from a
 * brand-specific path; otherwise bundled drawables are used, and onDestroyView releases the image
 * cache.
 */
package com.zalrevio.mainpage;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.image.cache.ImageCache;
import com.zalrevio.R;
import com.zalrevio.tools.ComponentCountUtils;
import com.zalrevio.tools.SystemUtils;

public class AddWidgetFragment extends BaseFragment {
	/**
	 * Also serves as the flag that the view tree has been built. It is package-private so
	 * PreDrawAddViewListener can read it.
	 */
	LinearLayout widgetContainer;
	private View rootView;
	private TextView countView;
	/**
	 * Path template: "brand" is replaced by the matched brand key and "*" by the 1-based tip
	 * number.
	 */
	private static final String BRAND_IMAGE_URL = "http://app.weather.example/daohang/help_center/add_widget/brand/*.jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a later call, for example when the fragment's view is recreated, the same rootView is
		// returned instead of being inflated again.
		if (widgetContainer == null) {
			rootView = inflater.inflate(R.layout.fragment_add_widget, null);
			widgetContainer = (LinearLayout) rootView.findViewById(R.id.main);
			getInitializing();
		} else {
			// A view can have only one parent, so it is detached from its old container first;
			// adding it while still attached throws IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void getInitializing() {
		boolean isDefault;
		String brand;
		String[] tips;
		// Must run after widgetContainer is set, because it looks up the header views inside that
		// container.
		closeDatabase();
		// Brand and model are joined and lowercased so that a single substring check covers both,
		// without regard to case.
		brand = (Build.BRAND + Build.MODEL).toLowerCase();
		tips = null;
		isDefault = true;
		if (!TextUtils.isEmpty(brand)) {
			// The first matching branch wins, so the order of the checks matters. The chosen key
			// names both the tip array and the folder in the image path.
			if (brand.contains("zte")) {
				isDefault = false;
				tips = getResources().getStringArray(R.array.add_widget_zte);
				brand = "zte";
			} else if (brand.contains("huawei")) {
				isDefault = false;
				brand = "huawei";
				tips = getResources().getStringArray(R.array.add_widget_huawei);
			} else if (brand.contains("coolpad")) {
				isDefault = false;
				brand = "coolpad";
				tips = getResources().getStringArray(R.array.add_widget_coolpad);
			} else if (brand.contains("lenovo")) {
				isDefault = false;
				brand = "lenovo";
				tips = getResources().getStringArray(R.array.add_widget_lenovo);
			} else if (SystemUtils.isMiui(null)) {
				isDefault = false;
				brand = "xiaomi";
				tips = getResources().getStringArray(R.array.add_widget_xiaomi);
			} else if (brand.contains("gt") || brand.contains("sm") || brand.contains("samsung")) {
				isDefault = false;
				brand = "samsung";
				tips = getResources().getStringArray(R.array.add_widget_samsung);
			} else if (brand.contains("meizu")) {
				isDefault = false;
				brand = "meizu";
				tips = getResources().getStringArray(R.array.add_widget_meizu);
			} else if (brand.contains("htc")) {
				isDefault = false;
				brand = "htc";
				tips = getResources().getStringArray(R.array.add_widget_HTC);
			}

		}

		boolean imageLoaded = true;
		// When no branch matched, tips is still null, so the default array and the bundled
		// pictures are used.
		if (tips == null) {
			tips = getResources().getStringArray(R.array.add_widget_default);
			isDefault = true;
		}
		// Converts dp to px. With density 2.0, imageHeight is 314 px and each text margin is 26
		// px.
		float density = SystemUtils.getDisplayMetrics(activity).density;
		int screenWidth = SystemUtils.getScreenWidth(activity);
		int imageHeight = (int) (157.0f * density);
		int textTopMargin = (int) (13.0f * density);
		LinearLayout.LayoutParams layoutParams;
		int i=0;
		for (i = 0; i < tips.length; i++) {
			//绘制说明
			TextView textView = new TextView(activity);
			textView.setTextSize(15.0f);
			textView.setText(tips[i]);
			textView.setTextColor(Color.parseColor("#333333"));
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			layoutParams = new LinearLayout.LayoutParams(-1, -2);
			layoutParams.bottomMargin = textTopMargin;
			layoutParams.topMargin = textTopMargin;
			widgetContainer.addView(textView, layoutParams);

			//绘制图片
			if (isDefault) {
				if (i!=0){
					if (i==1){
						ImageView imageView = new ImageView(activity);
						imageView.setImageResource(R.drawable.add_widget3);
						widgetContainer.addView(imageView, screenWidth, imageHeight);
					}else if (i==2){
						ImageView imageView = new ImageView(activity);
						imageView.setImageResource(R.drawable.add_widget4);
						widgetContainer.addView(imageView, screenWidth, imageHeight);
					}
				}
			} else {
				// For example, the third tip (i = 2) turns "*" into "3".
				String imageUrl = BRAND_IMAGE_URL.replace("brand", brand).replace("*", "" + (i + 1));
				ImageView imageView = new ImageView(activity);
				widgetContainer.addView(imageView, screenWidth, imageHeight);
				imageView.setVisibility(View.GONE);
				ImageCache cache = ImageCache.getInstance(activity, getString(R.string.cache_dir));
				// Each picture starts hidden. imageLoaded is overwritten on every tip, so after
				// the loop it holds only the result of the last loadImage call.
				imageLoaded = cache.loadImage(imageUrl, imageView);
			}
		}
		// i equals tips.length here. The deferred footer listener uses it as its child index.
		addFooter(isDefault, imageLoaded, i);
	}

	/**
	 * Sets up the header: a click listener on the add button and the count text. The count falls
	 * back to "40万" when getCount returns null.
	 */
	private void closeDatabase() {
		countView = (TextView) widgetContainer.findViewById(R.id.widget_add_count);
		View l1 = widgetContainer.findViewById(R.id.widget_add_layout);
		l1.setOnClickListener(new WidgetSwitchClickListener(this));

		String result = ComponentCountUtils.getCount(activity, "1");
		SpannableStringBuilder wxResult = new SpannableStringBuilder();
		wxResult.append(result == null ? "40万" : result);
		ForegroundColorSpan ambs = new ForegroundColorSpan(Color.parseColor("#3097fd"));
		// Both spans cover only the count, and their end is exclusive, so the suffix appended next
		// stays plain.
		wxResult.setSpan(ambs, 0, wxResult.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		StyleSpan ssbb = new StyleSpan(Typeface.BOLD);
		wxResult.setSpan(ssbb, 0, wxResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wxResult.append("人已添加桌面天气小组件");
		countView.setText(wxResult);
	}

	private void addFooter(boolean isDefault, boolean imageLoaded, int pictures) {
		View view = LayoutInflater.from(activity).inflate(R.layout.fragment_add_widget_footer, null);
		TextView content1 = (TextView) view.findViewById(R.id.text1);
		TextView content2 = (TextView) view.findViewById(R.id.text2);
		// The word 小组件 in both footer texts is replaced by the category name that
		// SystemUtils.deviceCategory() returns.
		content1.setText(content1.getText().toString().replace("小组件", SystemUtils.deviceCategory()));
		content2.setText(content2.getText().toString().replace("小组件", SystemUtils.deviceCategory()));
		TextView textView = (TextView) view.findViewById(R.id.help);
		textView.setOnClickListener(new HelpClickListener(this));
		textView.setText(Html.fromHtml("“<u>使用帮助</u>”"));
		// If the load reported success, the footer is added now. Otherwise PreDrawAddViewListener
		// adds it once the container has been laid out, and may show a disconnected notice.
		if (imageLoaded) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
			widgetContainer.addView(view, layoutParams);
		} else {
			widgetContainer.getViewTreeObserver().addOnPreDrawListener(new PreDrawAddViewListener(this,pictures, view, imageLoaded));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cache is obtained with the same arguments used in getInitializing before it is
		// released.
		ImageCache cache = ImageCache.getInstance(activity, getString(R.string.cache_dir));
		cache.release();
	}

}
