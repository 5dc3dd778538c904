/*
 * Hosts a two-tab pager for widgets: tab 0 holds AddWidgetFragment and tab 1 WidgetThemeFragment,
 * with header labels and underlines marking the selected tab. The starting tab comes from the
 * item_index extra. Without that extra it is tab 1 when a widget exists, the is_widget_added
 * preference is set, or the screen was opened before, and tab 0 otherwise. mInit keeps the tab
 * statistics event from firing for the first page selection of a launch without an index. The back
 * key and the back image both finish with the same slide-out transition.
 */
package com.zalrevio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.mainpage.AddWidgetFragment;
import com.zalrevio.mainpage.WidgetThemeFragment;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.SystemUtils;

public class WidgetActivity extends FragmentActivity{
    ViewPager mViewPager;
    private FragmentManager mFragmentManager;
    private TextView mLeftext,mRightext;
    private TextView mTitle;
    private View mLeftLine,mRightLine;
    private ImageView mBack;
    /**
     * True only for launches without item_index; the first onPageSelected clears it without
     * logging.
     */
    boolean mInit;

    /**
     * Preference key set to true on the first visit, so every later visit opens on tab 1.
     */
    private static final String IS_ENTERED = "is_entered";

    public static final String IS_WIDGET_ADDED = "is_widget_added";

    public static final String ITEM_INDEX="item_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);

        StatusBarUtils.setStatusBarMode(this);
        StatusBarUtils.setStatusBarPadding(findViewById(R.id.title_layout));

        init();

        // -1 means no tab was requested; any other value goes straight to the pager.
        int index = getIntent().getIntExtra(ITEM_INDEX, -1);

        // Read before it is written below, so the first visit still sees false.
        boolean isEntered = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(IS_ENTERED, false);

        if (index != -1) {
            mViewPager.setCurrentItem(index);
            mInit = false;
        }else {
            mInit = true;
            boolean isWidgetAdded = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(IS_WIDGET_ADDED, false);
            // Example: a fresh install with no widget and no flags stays on tab 0, where no
            // page-selected callback fires and mInit stays true, so the user's first tab change
            // goes unlogged; the second visit has isEntered true and opens tab 1.
            if (WeatherCommon.getInstance().hasAnyWidget(this) || isWidgetAdded || isEntered){
                mViewPager.setCurrentItem(1);
            }
        }

        if (!isEntered) {
            PreferenceHelper.getInstance(getApplicationContext()).putBoolean(IS_ENTERED, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.onPause(this);
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.widget_title_text);
        // Swaps the literal "小组件" in the layout's texts for the string from
        // SystemUtils.deviceCategory().
        mTitle.setText(mTitle.getText().toString().replace("小组件", SystemUtils.deviceCategory()));
        mLeftext = (TextView) findViewById(R.id.leftext);
        mLeftext.setText(mLeftext.getText().toString().replace("小组件", SystemUtils.deviceCategory()));
        mRightext = (TextView) findViewById(R.id.rightext);
        mRightext.setText(mRightext.getText().toString().replace("小组件", SystemUtils.deviceCategory()));
        mLeftLine = (View) findViewById(R.id.leftline);
        mRightLine = (View) findViewById(R.id.rightline);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.keep_position,R.anim.slide_out_bottom);
            }
        });
        mFragmentManager= getSupportFragmentManager();
        mLeftext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(0);
            }
        });
        mRightext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.onEvent(WidgetActivity.this,"小插件换肤tab");
                mViewPager.setCurrentItem(1);
            }
        });
        mViewPager= (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be in place before onCreate calls setCurrentItem, which is why init
        // runs first.
        mViewPager.setAdapter(new WidgetAdapter(mFragmentManager));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * This method will be invoked when a new page becomes selected.
             * Animation is not necessarily complete.
             *
             * @param position Position index of the new selected page.
             */
            @Override
            public void onPageSelected(int position) {
                // The header highlight follows every page change, including ones made from code.
                setLeftSelect(position == 0);
                if (mInit) {
                    mInit = false;
                }else {
                    if (position == 0) {
                        Statistics.onEvent(WidgetActivity.this, "添加小插件tab");
                    } else {
                        Statistics.onEvent(WidgetActivity.this, "小插件换肤tab");
                    }
                }
            }
            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being displayed.
             *                             Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            /**
             * Called when the scroll state changes. Useful for discovering when the user
             * begins dragging, when the pager is automatically settling to the current page,
             * or when it is fully stopped/idle.
             *
             * @param state The new scroll state.
             * @see android.support.v4.view.ViewPager#SCROLL_STATE_IDLE
             * @see android.support.v4.view.ViewPager#SCROLL_STATE_DRAGGING
             * @see android.support.v4.view.ViewPager#SCROLL_STATE_SETTLING
             */
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fragments are created once per position; getItem runs only when the FragmentManager has no
     * fragment for that position yet.
     */
    class WidgetAdapter extends FragmentPagerAdapter {

        /**
         * @param fm Fragment Manager for all of your pages.
         */
        public WidgetAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Return the Fragment associated with a specified position.
         * <p/>
         * Item 添加小组件
         * item 换肤/显示
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new AddWidgetFragment();
            } else{
                return new WidgetThemeFragment();
            }
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // -1 equals PagerAdapter.POSITION_UNCHANGED, so a data-set change keeps the existing
            // pages in place.
            return -1;
        }

        /**
         * Remove a page for the given position.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The object that was created for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }
    }

    final void setLeftSelect(boolean z){
        // True highlights the left tab (blue text, visible underline) and greys the right; false
        // does the reverse.
        if(z){
            mLeftext.setTextColor(Color.parseColor("#3097fc"));
            mLeftLine.setVisibility(View.VISIBLE);
            mRightext.setTextColor(Color.parseColor("#666666"));
            mRightLine.setVisibility(View.INVISIBLE);
        }else{
            mLeftext.setTextColor(Color.parseColor("#666666"));
            mLeftLine.setVisibility(View.INVISIBLE);
            mRightext.setTextColor(Color.parseColor("#3097fc"));
            mRightLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back is consumed here, so the activity finishes with the slide-out animation; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.keep_position,R.anim.slide_out_bottom);
            ret = true;
        }else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    public void switchFragment(int i) {
        // Indices 0 and 1 switch tabs and values of 2 or more are ignored; negative values are
        // passed on unchecked.
        if (i < 2)mViewPager.setCurrentItem(i);
    }
}
