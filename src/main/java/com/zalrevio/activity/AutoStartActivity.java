/*
 * Builds a help page of numbered steps: the title takes a name from the intent, and for each
 * string in a resource array passed by id, it adds a caption and a full-width image row whose
 * address comes from a fixed template. Images load through ImageCache. If the last load reports
 * false and there is no HTTP connection, a pre-draw listener adds one footer that fills the screen
 * below the list.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.SystemUtils;
import com.image.cache.ImageCache;

/**
 *  自动启动加白名单
 */
public class AutoStartActivity extends Activity
{

    private ImageView mBack;
    private TextView mTitle;
    LinearLayout mMain;
    /**
     * Template for the step images: the "brand" segment is replaced by the intent's image path,
     * and "*" is replaced by the step number.
     */
    private String imgUrl = "http://app.weather.example/daohang/help_center/add_white_list/safe_app/brand/*.jpg";
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_start);
        float density = SystemUtils.getDisplayMetrics(this).density;// 屏幕像素密度
        mTitle = (TextView) findViewById(R.id.title);
        String safeAppName = getIntent().getStringExtra("safe_app_name");
        mTitle.setText("使用帮助-" + safeAppName);
        String imagePath = getIntent().getStringExtra("image_path");
        int subtitleId = getIntent().getIntExtra("subtitle_id", -1);
        // The list is built and the back button wired only when an array id is passed; with the
        // default -1 the page shows just the inflated layout and the title.
        if (subtitleId != -1) {
            String[] subtitles = getResources().getStringArray(subtitleId);
            mMain = (LinearLayout)findViewById(R.id.main);
            mBack = (ImageView) findViewById(R.id.back);
            mBack.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            int widthPixel = SystemUtils.getScreenWidth(this);

            // Every image row is screen-wide and 157 dp tall; at density 2.0 that is 314 px.
            int heightPixel = (int) (157.0f * density);

            try {
                boolean isNightMode = true;
                for (int i = 0; i < subtitles.length; i++) {

                    TextView textView = new TextView(this);
                    textView.setTextSize(15);
                    textView.setText(subtitles[i]);
                    textView.setTextColor(Color.parseColor("#666666"));

                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int space = (int) (13.0f * density);
                    textLayoutParams.bottomMargin = textLayoutParams.topMargin = space;
                    textLayoutParams.leftMargin = (int) (20.0f * density);
                    mMain.addView(textView, textLayoutParams);

                    ImageView imageView = new ImageView(this);
                    mMain.addView(imageView, widthPixel, heightPixel);

                    // Step numbers are 1-based: for i = 0, "*" becomes "1".
                    String tempImgUrl = imgUrl.replace("brand", imagePath).replace("*", (i + 1) + "");

                    imageView.setVisibility(View.GONE);

                    // Each pass overwrites isNightMode, so only the last image's display result
                    // reaches the offline check below.
                    isNightMode = ImageCache.getInstance(this, "2345").display(tempImgUrl, imageView);
                }

                // 无网络时在底部显示断网提示
                if (!isNightMode && !NetStateUtils.isHttpConnected(this)) {
                    mMain.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        int flag = 0;

                        @Override
                        public boolean onPreDraw() {
                            // flag limits the footer to a single insertion, and the height test
                            // waits until mMain has been laid out. The listener stays registered,
                            // and returning true lets every draw go on.
                            if (flag == 0 && mMain.getHeight() > 0) {
                                flag++;
                                int[] loc = new int[2];
                                mMain.getLocationOnScreen(loc);
                                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.net_disconnect, null);
                                // Footer height is the space from mMain's bottom edge to the
                                // screen's bottom: a 1920 px screen, with mMain 1200 px tall at y
                                // 200, gives 520 px.
                                int screenHeight = SystemUtils.getDisplayMetrics(getApplicationContext()).heightPixels - mMain.getHeight() - loc[1];
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
                                mMain.addView(view, params);
                            }
                            return true;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
