/*
 * Runs the main weather screen as one activity that swaps tab fragments into a single container
 * and owns a sliding left menu listing the user's cities. It also keeps an in-memory map from area
 * id to weather, which fragments reach through the ActivityCallback methods. On creation it first
 * checks for a domestic city and sends the user to city selection if there is none. It then builds
 * the views and menu, restores the last selected city, and shows the splash fragment unless the
 * launch came from the chooser. A background job loads cached menu weather, fetches remote
 * settings and schedules notifications. Intents from notifications, pushes, alarms and shortcuts
 * become an action string in getAction, and dealIntent dispatches that action to a tab or another
 * activity. mAreas and mPosition hold the shared selection: the menu draws mAreas, every tab
 * switch hands mAreas[mPosition] to the fragment, and city edits stay in memory until they are
 * confirmed.
 */
package com.zalrevio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.sdkreleaser.core.SdkReleaser;
import com.starthelper.core.StartHelper;
import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.advertise.config.AdConfigUtil;
import com.zalrevio.advertise.news.NewsFlowAdView;
import com.zalrevio.bean.ActiveInfo;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.LCityWeather;
import com.zalrevio.bean.LiveZhiShu;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.callback.ActivityCallback;
import com.zalrevio.callback.AesCipher;
import com.zalrevio.callback.CacheCleaner;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.callback.WeatherLoader;
import com.zalrevio.data.DBActiveDataUtil;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.LeftCityDataUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.informationflow.InformationFlowCache;
import com.zalrevio.mainpage.AqiFragment;
import com.zalrevio.mainpage.BaseFragment;
import com.zalrevio.mainpage.SettingFragment;
import com.zalrevio.mainpage.SplashFragment;
import com.zalrevio.mainpage.TodayWeatherPager;
import com.zalrevio.mainpage.WeatherMainFragment;
import com.zalrevio.push.WeatherNotifier;
import com.zalrevio.slidingmenu.MenuDrawer;
import com.zalrevio.slidingmenu.Position;
import com.zalrevio.tools.ApkFileUtils;
import com.zalrevio.tools.AppStartupHelper;
import com.zalrevio.tools.ComponentCountUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.DownloadExecutor;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.Md5Utils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.pullreminder.PullScheduler;
import com.zalrevio.ui.MenuAdapter;
import com.zalrevio.view.WeatherDialog;
import com.zalrevio.voice.VoiceBroadcaster;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityCallback so fragments can read the selected area and cached weather, request
 * tab changes and report refresh progress. Clicks from the bottom tab icons and from the menu
 * footer all arrive at the single onClick below.
 */
public class NewMainActivity extends FragmentActivity implements View.OnClickListener, ActivityCallback {
    private static final String TAG = "NewMainActivity";

    public static final int TAB_TYPE_MAIN_FRAGMENT = 0;
    public static final int TAB_TYPE_AQI_FRAGMENT = 1;
    public static final int TAB_TYPE_TODAY_FRAGMENT = 2;
    public static final int TAB_TYPE_TOMORROW_FRAGMENT = 3;
    public static final int TAB_TYPE_COVER_FRAGMENT = 4;
    public static final int TAB_TYPE_SETTING_FRAGMENT = 8;
    /**
     * Type last passed to changeFragment, -1 until the first switch. The today and tomorrow cases
     * read it to decide whether the shared detail pager must redraw for the other day.
     */
    private int mTabType = -1;
    /**
     * Index into mAreas of the selected city. It is not kept in range on every list change, so
     * readers such as getCurrentArea and the voice entry check it against the list size first.
     */
    private int mPosition = 0;
    /**
     * Static, so it outlives a single instance; onDestroy resets it to -1 so the next instance
     * starts from that value.
     */
    public static int mInitSucc = -1;
    // for menu
    MenuDrawer mSlidingMenu;
    MenuAdapter mMenuAdapter;
    ListView mMenuList;
    private View mLeftEditLayout;
    private LeftCityAdapter mCityAdapter;
    private View mLeftNormalLayout;
    private View mLeftFooter;
    /**
     * Weather cache keyed by area id. It is filled through addWeather and rebuilt from the
     * saved-instance bundle in callOnCreate, and menu rows fall back to it when the left-menu
     * store has nothing to show for a city.
     */
    private Map<String, AreaWeatherInfo> mWeathers = new HashMap<String, AreaWeatherInfo>();
    private Context mContext;
    private View mLine;
    private ViewGroup mTabGroup;
    private ImageView tabMain;
    private ImageView tabToday;
    private ImageView tabTomorrow;
    private ImageView tabAqi;
    private ImageView tabSetting;
    WeatherMainFragment mainFrag;
    private AqiFragment aqiFrag;
    private SettingFragment settingFrag;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * When true, city rows show their edit layout with default and delete buttons instead of
     * weather. editCity sets it; confirmEditCity and cancelEditCity clear it.
     */
    private boolean mIsInEditCityMode = false;
    /**
     * City list drawn by LeftCityAdapter. refreshMenus refills this same instance from storage,
     * while edit-mode deletes remove entries only in memory until confirmEditCity writes them.
     */
    private List<MenuItemCity> mAreas;
    /**
     * Area id of the default city as last read from MenuItemCityUtil. refreshDefaultCity sets it
     * to an empty string once no domestic city remains.
     */
    private String mDefaultCityId;
    private boolean scrollToAqiFuture = false;// 空气指数界面滑动标志
    /**
     * Debounced menu redraw. The city rows live inside mMenuAdapter, so both adapters are
     * notified. Callers remove any pending post before posting again, so a burst of updates causes
     * only one redraw.
     */
    private Runnable mRefreshMenuCityRunnable = new Runnable() {
        public void run() {
            mCityAdapter.notifyDataSetChanged();
            mMenuAdapter.notifyDataSetChanged();
        };
    };
    /**
     * Value of the "resbg" extra from the launching intent, exposed through getProAniBg. It stays
     * -1 when the extra is absent or reading it throws.
     */
    private int proAniBg = -1;
    /**
     * Created while the activity is built on the main thread, so runnables posted from the
     * background loader run on the UI thread.
     */
    Handler mHandler = new Handler();
    private PreferenceHelper sp;
    private static Boolean isExit = false;
    /**
     * Time of the last back press that showed the exit toast. It starts at zero, so the first
     * press always gives a difference above 2500 ms and shows the toast.
     */
    private long exitTime = 0;
    /**
     * Single pager shared by the today and tomorrow tabs; setDayPosition switches it between day 0
     * and day 1.
     */
    private TodayWeatherPager mDetailFragment;
    private NewsFlowAdView mNativeAdView;
    private SplashFragment mCoveryFragment;// 打开好的等待界面
    /**
     * Tab type that the back key returns to when leaving the AQI fragment; the AQI tab click sets
     * it to the main tab.
     */
    private int lastFragmentTypeToAQI;
    private FragmentManager fragmentManager;
    BaseFragment mCurrentFragment;// 当前显示的fragment
    /**
     * Road text of the location city. refreshMenus copies it from the old list and puts it back on
     * the reloaded location entry.
     */
    private String mRoad;
    private static final String ADD_WIDGET_NEW = "add_widget_new";
    /**
     * Time of the last accepted default or delete tap in ClickListener. It starts at construction
     * time, so button taps within 500 ms of creation are ignored.
     */
    long default_delete_time = System.currentTimeMillis();
    /**
     * Cities removed in edit mode. They are deleted from storage only in confirmEditCity and are
     * dropped without deleting by cancelEditCity.
     */
    List<MenuItemCity> readyToDeleteMenuCity = new ArrayList<MenuItemCity>();
    /**
     * Area ids whose refresh is in progress. setRefreshing, refreshComplete and completeRefreshing
     * change the set, and isRefreshing queries it.
     */
    private HashSet<String> mIds = new HashSet<String>();
    private ImageView mAddWidgetNew;

    /**
     * Stores the weather for the area, mirrors it into the left-menu store, and schedules one menu
     * redraw 500 ms later. Each call cancels the pending redraw first. For example, three cities
     * updated 100 ms apart cause a single redraw about 500 ms after the third update.
     */
    @Override
    public void addWeather(String areaId, AreaWeatherInfo weatherInfo) {
        mWeathers.put(areaId, weatherInfo);
        LeftCityDataUtil.updateCityWeather(weatherInfo);
        mHandler.removeCallbacks(mRefreshMenuCityRunnable);
        mHandler.postDelayed(mRefreshMenuCityRunnable, 500);
    }

    /**
     * Returns the live map rather than a copy, so callers see later updates and their own changes
     * reach the activity's cache.
     */
    public Map<String, AreaWeatherInfo> getWeathers() {
        return mWeathers;
    }

    /**
     * Sets the layout before callOnCreate, because that method looks up views with findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newmainact);
        callOnCreate(savedInstanceState);
    }

    private void callOnCreate(Bundle savedInstanceState) {
        mContext = this;
        LogUtil.debug(TAG, "Judge BuildConfig valid:   BuildConfig.DEBUG=false");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        StatusBarUtils.setTransparent(this);
        sp = PreferenceHelper
                .getInstance(getApplicationContext());
        // Reading the extra is wrapped because unparcelling a malformed extra can throw; proAniBg
        // then keeps -1.
        try {
            proAniBg = getIntent().getIntExtra("resbg", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds the weather cache from the bundle written by onSaveInstanceState. The ids array
        // lists each key, and each value is stored as a Serializable under its own id. Null slots,
        // which remain when saving stopped early, are skipped.
        if (savedInstanceState != null) {
            String[] ids = savedInstanceState.getStringArray("ids");
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == null) {
                        continue;
                    }
                    mWeathers.put(ids[i],
                            (AreaWeatherInfo) savedInstanceState.getSerializable(ids[i]));
                }
            }
        }
        fragmentManager = getSupportFragmentManager();
        // 判断是否有国内城市，没有的话跳转至选择城市界面
        if (goToChoose(this.getApplicationContext())) {
            return;
        }
        // The order matters. The tab views and the drawer must exist before initLeft fills the
        // menu list. mAreas, which goToChoose loads when the database is ready, must be present
        // before setLastArea checks the stored position against it.
        this.findViews();
        // 菜单创建
        this.attachLeftMenu();
        // 初始化菜单数据
        this.initLeft();
        // 设置以前退出置时的位置
        setLastArea();
        Intent intent = getIntent();
        // A normal launch shows the splash fragment while loading starts. A launch from the city
        // chooser skips the splash and dispatches the intent straight to a tab.
        if (!intent.getBooleanExtra("flag_from_choose", false)) {
            changeFragment(TAB_TYPE_COVER_FRAGMENT);
            // 数据初始化
            DownloadExecutor.getInstance().execute(new ProLoadingData());
        } else {
            // 数据初始化
            DownloadExecutor.getInstance().execute(new ProLoadingData());
            this.dealIntent(intent);
        }
        // 检测是否是盗版，如果是，提示用户下载正版
        againstRepackaged();
        // clear the activity for add address
        sendBroadcast(new Intent("clear_address_activity"));
        // These start-up side tasks run on every creation that gets this far, whichever branch was
        // taken above.
        initStartHelper();
        createNativeAdView();
        copySo();
        sendBroadcast(new Intent("clear_webview_activity"));
        // Handles the menu refresh broadcast: reloads mAreas from storage, redraws both adapters
        // and logs an auto-update event to both analytics back ends.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("broadcase_refresh_menuitems".equals(intent.getAction())) {
                    LogUtil.debug(TAG, "refresh all weathers");
                    refreshMenus();
                    mCityAdapter.notifyDataSetChanged();
                    mMenuAdapter.notifyDataSetChanged();
                    Statistics.onEvent(NewMainActivity.this,"自动更新天气次数");
                    MobclickAgent.onEvent(NewMainActivity.this, "自动更新天气次数");
                }
            }
        };
        // Registered only at the end of creation and unregistered in onDestroy.
        registerAllReceivers();
        ShareSDK.initSDK(getApplicationContext());
    }

    /**
     * Restores the city index saved by onStop and ignores it when it no longer fits the list. For
     * example, a stored 3 with only 2 cities leaves the position at 0.
     */
    private void setLastArea() {
        int position = sp.getInt(
                "last_exit_position", 0);
        if (mAreas != null && mAreas.size() > position && position >= 0) {
            setCurrentPosition(position);
        }
    }

    /**
     * Returns true after starting the chooser and finishing this activity, which happens when the
     * database is ready and the list is empty or holds only international cities. If the database
     * is not ready, it returns false without loading mAreas.
     */
    private boolean goToChoose(Context context) {
        if (WeatherDatabaseHelper.isReady(context)) {
            refreshMenus();
            if (mAreas == null || mAreas.size() == 0 || !hasGuoNeiCity()) {
                Intent intent = new Intent(context,
                        ChooseCityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.putExtra("autoLocation", true);
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                this.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one non-international city is found. A null list or an
     * all-international list gives false.
     */
    private boolean hasGuoNeiCity() {
        boolean isExits = false;
        if(mAreas != null){
            for (int i = 0;i< mAreas.size();i++){
                if(!mAreas.get(i).isInternational()){
                    isExits = true;
                    break;
                }
            }
        }else{
            return false;
        }

        return isExits;
    }

    /**
     * A failure here is caught and logged, so creation carries on without the receiver.
     */
    private void registerAllReceivers() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("broadcase_refresh_menuitems");
            registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is logged and ignored, for example when creation returned before the receiver
     * was created and registered.
     */
    private void unRegisterAllReceivers() {
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存实例
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes each cached weather under its area id, plus the ids array that lists them;
        // callOnCreate reads both back. If serialising one entry throws, the later slots of the
        // array stay null and the restore loop skips them.
        try {
            String[] ids = new String[mWeathers.size()];
            int i = 0;
            try {
                for (Map.Entry<String, AreaWeatherInfo> entry : mWeathers.entrySet()) {
                    ids[i] = entry.getKey();
                    outState.putSerializable(entry.getKey(), entry.getValue());
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            outState.putStringArray("ids", ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * In landscape the menu swipe is disabled. In portrait it is enabled only while the first city
     * is selected, the same rule setCurrentPosition applies.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            boolean portrait = isPortrait();
            if (!portrait) {
                setMenuTouchMode(false);
            } else {
                int mPosition = getCurrentPosition();
                if (mPosition == 0) {
                    setMenuTouchMode(true);
                } else {
                    setMenuTouchMode(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断屏幕是否为竖屏
     */
    public boolean isPortrait() {
        final int orien = this.getOrientation();
        return orien == Configuration.ORIENTATION_PORTRAIT;
    }

    private int getOrientation() {
        return this.getResources().getConfiguration().orientation;
    }

    private void createNativeAdView() {
        mNativeAdView = new NewsFlowAdView(this);
    }

    /**
     * Creates the ad view on demand if it does not exist yet, so a fresh view is built and
     * returned after onDestroy has released the old one.
     */
    public NewsFlowAdView getNativeAdView() {
        if (null == mNativeAdView) {
            createNativeAdView();
        }
        return mNativeAdView;
    }

    /**
     * 仅在jf渠道下初始化StartHelper
     */
    private void initStartHelper() {
        // Reads the channel from the manifest metadata and starts the helper only for the "jf"
        // channel. A missing metaData bundle throws inside the try. Error is caught as well as
        // Exception, so a failure while loading the helper's classes is logged instead of ending
        // creation.
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            String UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
            if ("jf".equals(UMENG_CHANNEL)) {
                StartHelper.init(this.getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e){
            e.printStackTrace();
        }

    }

    /**
     * Clears fragment references, the static current-city fields and the weather cache, stops
     * voice playback, and releases the ad view, the news cache and the SDKs. It also unregisters
     * the receiver and saves the left-menu weather store. Every step is in one try, so an
     * exception skips the remaining steps, but super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        try {
            mainFrag = null;
            aqiFrag = null;
            settingFrag = null;
            mCurrentFragment = null;
            VoiceBroadcaster.getInstance(mContext).forceStop();
            WeatherCommon.currentCityName = null;
            WeatherCommon.currentCityId = null;
            mWeathers.clear();
            mInitSucc = -1;
            CacheCleaner.clearCache();
            if (mNativeAdView != null) {
                mNativeAdView.destroy();
            }
            // 清除信息流缓存
            InformationFlowCache.getInstance().clearMemory();
            unRegisterAllReceivers();
            LeftCityDataUtil.saveLeftCityData(this);
            SdkReleaser.release(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Page and session tracking for both analytics back ends, paired with onPause.
     */
    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "onResume");
        super.onResume();
        Statistics.onResume(NewMainActivity.this);
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        LogUtil.debug(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
        Statistics.onPause(NewMainActivity.this);
    }

    /**
     * Selects the menu index whose area id matches. If no city matches, it looks the id up in the
     * domestic city database and shows a toast saying that city was deleted. An empty or null id,
     * or a null list, does nothing.
     */
    private void setCurrentCity(String areaId) {
        if (TextUtils.isEmpty(areaId)) {
            return;
        }
        if (mAreas == null) {
            return;
        }
        boolean ifFound = false;
        for (int i = 0; i < mAreas.size(); i++) {
            if (areaId != null && areaId.equals(mAreas.get(i).getAreaId())) {
                this.setCurrentPosition(i);
                ifFound = true;
                break;
            }
        }
        if (!ifFound) {
            DomesticCity city = DomesticCityDbUtil
                    .getCityByAreaId(mContext, areaId);
            if (city != null) {
                String areaName = city.getAreaName();
                String content = areaName + "已删除，请重新添加";
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 针对盗版作出的提示用户下载正版
     */
    private void againstRepackaged() {
        // Compares the MD5 of the app signature with a fixed digest and skips the check when the
        // signature is null or empty. On a mismatch it shows a dialog whose confirm button opens a
        // download page in the browser and whose dismiss listener finishes the activity.
        String appSignature = WeatherCommon.getInstance().getAppSignature(
                NewMainActivity.this);
        if (appSignature == null || appSignature.equals("")) {
            return;
        }
        boolean isJianKe = !Md5Utils.md5(appSignature).equals(
                "06ba4867231365a6d4a0cc728d4e7229");
        if (isJianKe) {
            new WeatherDialog(NewMainActivity.this)
                    .setTitleText("提示")
                    .setConfirmButtonText("下载")
                    .setCancelButtonText("取消")
                    .setContentText("您安裝的天气王是盗版，请下载官方正式版")
                    .setContentGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL)
                    .setOnDismissListener(new WeatherDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }).setOnConfirmListener(new WeatherDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(WeatherDialog sweetAlertDialog) {
                            ApkFileUtils.OpenBrowser("http://m.example/download_weather.htm", mContext);
                        }
                    }).show();
        }
    }
    /**
     * 刷新日历开关
     */
    private void getCalendarSwitch() {
        // 只支持API 14及以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        // Called from the loader thread because it performs a blocking HTTP GET. The token is the
        // MD5 of the channel, a fixed key and the current Unix seconds concatenated. The query
        // sends the channel, that same seconds value and the token.
        final long mktime = System.currentTimeMillis() / 1000;
        String ver = ApkFileUtils.getMetaData(mContext, "UMENG_CHANNEL");
        String throughkey = "YOUR_API_SALT";

        String token = Md5Utils.md5(ver + throughkey + mktime);
        String url = String.format("http://weather.example/api/getCalendarSwitch.php?channel=%s&mktime=%s&token=%s", ver,
                mktime, token);
        String calendarInfo = HttpUtil.httpGet(mContext, url);
        if (!TextUtils.isEmpty(calendarInfo)) {
            try {
                // The body is AES-decrypted when the cipher returns bytes; otherwise the raw text
                // is parsed as JSON. Any parse or missing-key error is logged, and the stored
                // switch keeps its previous value.
                byte[] temp = new AesCipher().decrypt(calendarInfo);
                if (temp != null) {
                    calendarInfo = new String(temp);
                }
                JSONObject json = new JSONObject(calendarInfo);
                // The preference is written only when the "error" field equals "1". An "isopen" of
                // "1" stores true, and any other value stores false.
                boolean error = "1".equals(json.getString("error"));
                if (error) {
                    boolean isopen = "1".equals(json.getString("isopen"));
                    PreferenceHelper preference = PreferenceHelper
                            .getInstance(mContext);
                    preference
                            .putBoolean(
                                    "calendar_direct_switch",
                                    isopen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background start-up job run on DownloadExecutor. It first loads the left-menu weather store
     * and posts a debounced menu redraw, then fetches the calendar switch and lunar data. After
     * lowering its priority and waiting 4 seconds, it schedules notifications and pulls, fetches
     * ad configuration, counts components, saves activity info and refreshes the left-menu store
     * against this activity.
     */
    class ProLoadingData implements Runnable {

        @Override
        public void run() {
            Context context = getApplicationContext();
            // 本地缓存加载。
            LeftCityDataUtil.loadLeftCityData(context);
            mHandler.removeCallbacks(mRefreshMenuCityRunnable);
            mHandler.postDelayed(mRefreshMenuCityRunnable, 500);
            // 日历开关
            getCalendarSwitch();
            WeatherCommon.getInstance().fetchLunarCalendar(context);
            // The priority is lowered before the sleep, so every step after the delay runs at
            // minimum priority on this pool thread.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 天气通知栏推送
            WeatherNotifier.scheduleAlert(context);
            // 数据推送
            PullScheduler.scheduleAll(context);
            // 获取后台广告配置
            AdConfigUtil.fetchConfig(context);
            // 统计组件等使用情况
            ComponentCountUtils.countComponents(context);
            // 获取活动信息
            getActiveInfo();
            LeftCityDataUtil.refreshLeftCityData(NewMainActivity.this);
        }
    }

    /**
     * Loads one area's weather from local storage. International areas go through WeatherLoader's
     * cache; domestic areas are parsed from stored JSON. A result is passed to addWeather, while a
     * JSON error or empty data leaves the cache unchanged.
     */
    private void proLoadWeather(BaseArea area) {
        AreaWeatherInfo weatherInfo = null;
        try {
            if (area.isInternational()) {
                weatherInfo = WeatherLoader.loadCachedWeather(
                        area.getAreaId(), this);
            } else {
                String weatherData = WeatherDataUtil.getWeatherData(this,
                        area.getAreaId());
                if (!TextUtils.isEmpty(weatherData)) {
                    weatherInfo = WeatherCommon.getInstance()
                            .parseAreaWeather(weatherData, area.getAreaId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (weatherInfo != null) {
            addWeather(area.getAreaId(), weatherInfo);
        }
    }

    /**
     * 初始化左侧菜单
     */
    public void initLeft() {
        initMenuAdapter();
        initLeftClick();
    }

    /**
     * 延迟消失左侧城市列表滑动界面
     */
    private void delayCloseMenu() {
        // Closes the drawer 500 ms later instead of at once; the callers start another activity
        // just before calling this.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSlidingMenu.closeMenu();
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Same early exit as onCreate when no domestic city remains; otherwise the new intent is
     * handled by callOnNewIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (goToChoose(this.getApplicationContext())) {
            return;
        }
        callOnNewIntent(intent);
    }

    /**
     * A launcher relaunch without extras returns early and keeps the current tab, and so does one
     * carrying a "profile" extra. If the category set is null, the resulting exception is caught
     * and the intent is handled like any other. All other intents reload mAreas, resolve the
     * default city if it is unknown, redraw the menu and main page, and then go to dealIntent.
     */
    private void callOnNewIntent(Intent intent) {
        if (intent == null)
            return;
        try {
            if (Intent.ACTION_MAIN.equals(intent.getAction())
                    && intent.getCategories().contains(
                    Intent.CATEGORY_LAUNCHER)) {
                if (intent.getExtras() == null) {
                    return;
                }
                Set<String> keys = intent.getExtras().keySet();
                // 推送下来的程序
                if (keys.contains("profile")) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshMenus();
        if (mDefaultCityId == null || mDefaultCityId.equals("")) {
            MenuItemCity defaultCity = MenuItemCityUtil
                    .getDefaultCity(this.getApplicationContext());
            if (defaultCity != null) {
                mDefaultCityId = defaultCity.getAreaId();
            }
        }
        try {
            if (mCityAdapter != null) {
                mCityAdapter.notifyDataSetChanged();
            }
            if (mMenuAdapter != null) {
                mMenuAdapter.notifyDataSetChanged();
            }
            if (mainFrag != null) {
                mainFrag.reloadCurrentPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dealIntent(intent);
    }

    /**
     * Reloads the city list from storage into the same list instance, so references handed out by
     * getData stay current. The location city's road is read from the old list before clearing and
     * set on the new location entry, so a road set in memory, for example by dealIntent, survives
     * the reload. An empty road is not copied.
     */
    private void refreshMenus() {
        List<MenuItemCity> temp = MenuItemCityUtil.getCityList(mContext,
                false);
        if (mAreas != null) {
            for (MenuItemCity city : mAreas) {
                if (city.isLocation()) {
                    mRoad = city.getRoad();
                    break;
                }
            }
            mAreas.clear();
        } else {
            mAreas = new ArrayList<MenuItemCity>();
        }
        mAreas.addAll(temp);
        for (MenuItemCity city : mAreas) {
            if (city.isLocation() && !TextUtils.isEmpty(mRoad)) {
                city.setRoad(mRoad);
                break;
            }
        }
        temp.clear();
    }


    /**
     * 根据提醒、推送、闹钟等入口参数解析要执行的动作
     */
    private String getAction(Intent intent) {
        // Maps entry extras to an internal action. An action is chosen only when a redirect city
        // id is present or the intent comes from the alarm clock or the lunar view. Lunar view
        // takes priority over alarm, and otherwise push_type decides. For example, a redirect id
        // with push_type "uv_tomorrow" gives "action_uv_tomorrow_detail", while an unknown type
        // gives "" and dealIntent falls back to the intent's own action.
        String action = "";
        String type = intent
                .getStringExtra("push_type");// push type
        String redirectCityId = intent
                .getStringExtra("redirect_city_id");// city
        boolean isNotification = intent.getBooleanExtra(
                "isNotification", false);
        boolean isPush = intent.getBooleanExtra(
                "isPush", false);
        boolean fromAlarmClock = intent.getBooleanExtra(
                "jump_to_2345_alarm_clock", false);
        boolean fromLunarView = intent.getBooleanExtra(
                "lunarView", false);

        // 来自提醒点击
        if (isNotification) {
            // Each entry source is logged at most once, checked in this order: notification first,
            // then push, then alarm clock.
            Statistics.onEvent(NewMainActivity.this, "提醒点击，进入APP");
            MobclickAgent.onEvent(NewMainActivity.this, "Notice_pop_enter");
        }
        // 来自推送点击
        else if (isPush) {
            MobclickAgent.onEvent(NewMainActivity.this, "Notice_push_enter");
            Statistics.onEvent(NewMainActivity.this, "推送点击，进入APP");
        }
        // 来自闹钟
        else if (fromAlarmClock) {
            Statistics.onEvent(NewMainActivity.this, "提醒闹钟，进入APP闹钟");
        }
        // When neither lunar view nor alarm is set, getting inside this block means redirectCityId
        // is non-empty, so the push-type branch below is always reached in that case.
        if (!TextUtils.isEmpty(redirectCityId) || fromAlarmClock
                || fromLunarView) {
            // 来自于农历天气提醒
            if (fromLunarView) {
                action = "action_lunar_view";
            }
            // 闹钟
            else if (fromAlarmClock) {
                action = "action_alarm_clock";
            } else if (isPush || isNotification
                    || !TextUtils.isEmpty(redirectCityId)) {
                if ("aqi".equals(type)) {
                    action = "action_aqi";
                } else if ("weather".equals(type)) {
                    action = "action_select_city";
                } else if ("uv".equals(type)) {
                    action = "action_uv_detail";
                } else if ("uv_tomorrow".equals(type)) {
                    action = "action_uv_tomorrow_detail";
                } else if ("alert".equals(type)) {
                    action = "action_alert";
                }
            }
            // Sent for every redirecting entry; it is the same broadcast onCreate sends to clear
            // the add-address activity.
            this.sendBroadcast(new Intent("clear_address_activity"));

        }
        return action;
    }

    /**
     * Selects the redirect city first so that the tab shown afterwards works on it, then
     * dispatches on the action. Most branches end on the main tab. The AQI action marks the AQI
     * fragment for refresh, the UV actions open the living-index detail, and the alert action
     * opens the warning screen after a short delay. Afterwards the menu is closed unless the
     * action targeted the city menu, and an optional toast extra is shown.
     */
    @Override
    public void dealIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = getAction(intent);
        if (TextUtils.isEmpty(action)) {
            action = intent.getAction();
        }
        String redirectCityId = intent
                .getStringExtra("redirect_city_id");// city
        setCurrentCity(redirectCityId);
        if ("action_lunar_view".equals(action)) {
            showTab(TAB_TYPE_MAIN_FRAGMENT);
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setClass(mContext, WebViewActivity.class);
            intent1.putExtra("URL", "http://tools.example/m/rili-tqw/tq.htm?version="
                    + Build.VERSION.SDK_INT);
            intent1.putExtra("Title",
                    "日历");
            intent1.putExtra("Data", "");
            intent1.putExtra("ShowShare",
                    false);
            startActivity(intent1);
        } else if ("action_alarm_clock".equals(action)) {
            showTab(TAB_TYPE_MAIN_FRAGMENT);
            Intent intent1 = new Intent(this, AlarmClockActivity.class);
            startActivity(intent1);
        } else if ("action_select_city".equals(action)) {
            showTab(TAB_TYPE_MAIN_FRAGMENT);
        } else if ("action_alarm_city_menu".equals(action)) {
            // City-menu entry from the alarm: the road extra is copied onto the location city
            // before the area id is selected.
            String areaId = intent.getStringExtra("areaid");
            String road = intent.getStringExtra("road");
            if (!TextUtils.isEmpty(road)) {
                for (MenuItemCity city : mAreas) {
                    if (city.isLocation()) {
                        city.setRoad(road);
                        break;
                    }
                }
            }
            setCurrentCity(areaId);
            showTab(TAB_TYPE_MAIN_FRAGMENT);
        } else if ("action_uv_detail".equals(action) || "action_uv_tomorrow_detail".equals(action)) {
            showTab(0);
            goToUv(action, redirectCityId);
        } else if ("action_aqi".equals(action) || "action_detai_aqi".equals(action)) {
            // showTab(1) runs changeFragment, which creates aqiFrag before its try block, so
            // aqiFrag is set by this point.
            showTab(1);
            aqiFrag.setRefreshPending(true);
        } else if ("yes".equals(intent.getStringExtra(
                "is_from_shortcut")) && intent.getBooleanExtra(
                "jump_to_2345_alarm_clock", false)) {
            showTab(TAB_TYPE_MAIN_FRAGMENT);
            Intent intent1 = new Intent(this, AlarmClockActivity.class);
            startActivity(intent1);
        } else if ("action_alert".equals(action)) {
            showTab(TAB_TYPE_MAIN_FRAGMENT);
            // The warning screen is started 250 ms after the main tab switch was requested.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goWarningActivity(NewMainActivity.this);
                }
            }, 250);
            // Removes the redirect id from the activity's own stored intent; the intent passed in
            // keeps its extras.
            getIntent().removeExtra("redirect_city_id");
        } else {
            showTab(TAB_TYPE_MAIN_FRAGMENT);
        }
        if (!"action_alarm_city_menu".equals(action)) {
            if (mSlidingMenu != null && mSlidingMenu.isMenuVisible()) {
                mSlidingMenu.closeMenu();
            }
        }
        if (intent.getBooleanExtra("toast", false)) {
            String toastMsg = intent.getStringExtra("toastMessage");
            if (!TextUtils.isEmpty(toastMsg)) {
                Toast.makeText(NewMainActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the cached weather for the redirect id. If none is cached, it loads the current area's
     * weather from the cache or from stored JSON. It takes the first entry of today's or
     * tomorrow's index list whose name contains the UV word and opens its detail screen, passing a
     * flag that says whether the entry is for today.
     */
    private void goToUv(String action, String redirectCityId) {
        BaseArea city = getCurrentArea();
        AreaWeatherInfo info = getCurrentWeatherInfo(redirectCityId);
        if (info == null) {
            if (city.isInternational()) {
                try {
                    info = WeatherLoader.loadCachedWeather(
                            city.getAreaId(), this.getApplicationContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String weatherData = WeatherDataUtil.getWeatherData(
                        this.getApplicationContext(), city.getAreaId());
                if (!TextUtils.isEmpty(weatherData)) {
                    WeatherCommon common = WeatherCommon.getInstance();
                    info = common.parseAreaWeather(weatherData, city.getAreaId());
                }
            }
        }
        if (info != null) {
            List<LiveZhiShu> list;
            LiveZhiShu liveZhiShu = null;
            if ("action_uv_detail".equals(action)) {
                list = info.getZs();
            } else {
                list = info.getZs_tomorrow();
            }
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getName().contains("紫外线")) {
                        liveZhiShu = list.get(i);
                        break;
                    }
                }
            }
            if (city != null && liveZhiShu != null) {
                String areaName = city.getAreaName();
                Intent intent = LivingIndexDetailActivity.getIntent(
                        this.getApplicationContext(),
                        areaName, liveZhiShu, "action_uv_detail".equals(action), info, getCurrentArea());
                startActivity(intent);
            }
        }
    }

    /**
     * Values 0 and 1 open the main and AQI tabs, 2 opens the settings fragment, and any other
     * value does nothing.
     */
    public void showTab(int type) {
        switch (type) {
            case TAB_TYPE_MAIN_FRAGMENT:
                changeFragment(TAB_TYPE_MAIN_FRAGMENT);
                break;
            case TAB_TYPE_AQI_FRAGMENT:
                changeFragment(TAB_TYPE_AQI_FRAGMENT);
                break;
            case 2:
                changeFragment(TAB_TYPE_SETTING_FRAGMENT);
                break;
        }
    }

    /**
     * All five tab icons share this activity's onClick, which tells them apart by view id.
     */
    private void findViews() {
        mTabGroup = (ViewGroup) findViewById(R.id.radio_group);
        mLine = findViewById(R.id.line);
        tabMain = (ImageView) findViewById(R.id.rd_main);
        tabAqi = (ImageView) findViewById(R.id.rd_aqi);
        tabSetting = (ImageView) findViewById(R.id.rd_setting);
        tabToday = (ImageView) findViewById(R.id.rd_today);
        tabTomorrow = (ImageView) findViewById(R.id.rd_tomorrow);
        tabMain.setOnClickListener(this);
        tabAqi.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        tabToday.setOnClickListener(this);
        tabTomorrow.setOnClickListener(this);
    }

    /**
     * 提供侧边栏的城市管理及其他功能
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void attachLeftMenu() {
        // The drawer is attached once; setMenuTouchMode calls this again only while the drawer is
        // still null. The menu width is 49/60 of the screen width, so a 1080 px screen gives 52920
        // / 60 = 882 px.
        if (mSlidingMenu == null) {
            mSlidingMenu = MenuDrawer.attach(this, 1,
                    Position.LEFT);
            mSlidingMenu.setDropShadowSize(15);
            mSlidingMenu.setDropShadow(R.drawable.shadow);
            mSlidingMenu.setTouchMode(2);
            mSlidingMenu.setMenuView(R.layout.left_menu_layout);
            int width = (SystemUtils.getScreenWidth(getApplicationContext()) * 49) / 60;
            mSlidingMenu.setMenuSize(width);
            mMenuList = (ListView) findViewById(R.id.menu_city_list);
            // When the drawer finishes closing while the main fragment is shown, the fragment
            // re-applies its touch area.
            mSlidingMenu.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

                @Override
                public void onDrawerStateChange(int oldState, int newState) {
                    // 左边城市管理界面关闭事件处理
                    if (newState == MenuDrawer.STATE_CLOSED) {
                        if (mCurrentFragment == mainFrag) {
                            mainFrag.setCurrentTouchArea();
                        }
                    }
                }

                @Override
                public void onDrawerSlide(float openRatio, int offsetPixels) {

                }
            });
        }
    }

    /**
     * 初始化左侧的Adapter及帮助提示文字
     */
    private void initMenuAdapter() {
        // Builds a composite list from a header view, the city rows of LeftCityAdapter, and the
        // footer with the menu actions; the footer is also added through addHeader, after the city
        // adapter.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View headerView = inflater.inflate(
                R.layout.side_menu_view3, null);
        mMenuAdapter = new MenuAdapter();
        mCityAdapter = new LeftCityAdapter();
        mMenuAdapter.addHeader(headerView);
        mMenuAdapter.addAdapter(mCityAdapter);
        mLeftFooter = inflater.inflate(R.layout.side_menu_view2, null);
        StatusBarUtils.adjustHeader((TextView) headerView.findViewById(R.id.top_header));
        headerView.findViewById(R.id.iv_left_menu_head).setVisibility(View.VISIBLE);
        // On Lollipop and later, when a navigation bar is present, the footer gets bottom padding
        // equal to the bar's height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (StatusBarUtils.hasNavigationBar(this)) {
                mLeftFooter.setPadding(0, 0, 0, StatusBarUtils.getNavigationBarHeight(this));//设置导航栏底部按钮高度
            }
        }
        mMenuAdapter.addHeader(mLeftFooter);
        mMenuList.setAdapter(mMenuAdapter);
        mAddWidgetNew = (ImageView) mLeftFooter.findViewById(R.id.add_widget_new);
        // Called with false, so this only sets the footer badge and writes no preference.
        setWidgetMenuImage(false);
        TextView widgetChangeSkin = (TextView) mLeftFooter.findViewById(R.id.menu_widget_change_skin);
        if (widgetChangeSkin != null) {
            String skin = SystemUtils.deviceCategory();
            boolean hasWidget = WeatherCommon.getInstance().hasAnyWidget(mContext);
            // The widget entry text depends on whether any widget is already placed and includes
            // the device category string.
            widgetChangeSkin.setText(hasWidget ? "桌面天气" + skin + "换肤" : "添加桌面天气" + skin);
        }
    }

    /**
     * 左侧城市列表点击事件
     */
    private void initLeftClick() {
        // Must run after initMenuAdapter, which inflates mLeftFooter. The normal and edit city
        // layouts found at the end are switched by editCity, confirmEditCity and cancelEditCity.
        mLeftFooter.findViewById(R.id.edit_city_bt).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.add_city_bt).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.edit_city_cancel).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.edit_city_confirm).setOnClickListener(this);
        //初始化两个帮助按钮
        mLeftFooter.findViewById(R.id.menu_window_weather_help_layout).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.menu_widget_weather_help_layout).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.menu_window_weather_setting_layout).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.menu_suggest_call_back_bt).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.menu_about_us_bt).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.self_voice_switch).setOnClickListener(this);
        mLeftFooter.findViewById(R.id.menu_logout_bt).setOnClickListener(this);
        setPersonalSettingsVisibility(View.VISIBLE);
        ((Button) mLeftFooter.findViewById(R.id.menu_about_us_bt))
                .setText(R.string.product_about);
        mLeftFooter.findViewById(R.id.menu_window_weather_setting_layout).setVisibility(
                View.VISIBLE);
        mLeftNormalLayout = mLeftFooter.findViewById(R.id.manager_city_normal_layout);
        mLeftEditLayout = mLeftFooter.findViewById(R.id.manager_city_edit_layout);
    }

    /**
     * 设置左侧菜单个人设置相关选项的可见性
     */
    private void setPersonalSettingsVisibility(int visibility) {
        // Applies one visibility to all seven separators, the personal settings block and the help
        // and voice entries together.
        mLeftFooter.findViewById(R.id.split1).setVisibility(visibility);
        mLeftFooter.findViewById(R.id.split2).setVisibility(visibility);
        mLeftFooter.findViewById(R.id.split3).setVisibility(visibility);
        mLeftFooter.findViewById(R.id.split4).setVisibility(visibility);
        mLeftFooter.findViewById(R.id.split5).setVisibility(visibility);
        mLeftFooter.findViewById(R.id.split6).setVisibility(visibility);
        mLeftFooter.findViewById(R.id.split7).setVisibility(visibility);
        mLeftFooter.findViewById(R.id.personal_settings).setVisibility(visibility);
        //设置帮助是否显示
        mLeftFooter.findViewById(R.id.menu_window_weather_help_layout)
                .setVisibility(visibility);
        mLeftFooter.findViewById(R.id.self_voice_switch)
                .setVisibility(visibility);
        //设置桌面天气帮助是否显示
        mLeftFooter.findViewById(R.id.menu_widget_weather_help_layout)
                .setVisibility(visibility);
    }

    /**
     * The splash fragment turns menu gestures off. Leaving it restores mode 2 only when gestures
     * were fully off (mode 0), so any other mode is kept. refreshTabViewState may change the mode
     * again afterwards.
     */
    private void setTouchMode(int type) {
        if (mSlidingMenu != null) {
            if (type == TAB_TYPE_COVER_FRAGMENT) {
                mSlidingMenu.setTouchMode(0);
            } else {
                if (mSlidingMenu.getTouchMode() == 0) {
                    mSlidingMenu.setTouchMode(2);
                }
            }
        }
    }

    /**
     * 页面切换，底部tab的事件监听
     */
    @Override
    public void changeFragment(int type) {

        // Creates each fragment on first use and reuses it after that. When cities exist, the
        // chosen fragment receives mAreas[mPosition] and the tab icons are updated before
        // switchContent replaces the container. mTabType is recorded last, inside the same try.
        BaseFragment currentFragment = null;
        switch (type) {
            case TAB_TYPE_MAIN_FRAGMENT:
                if (mainFrag == null) {
                    mainFrag = new WeatherMainFragment();
                    mainFrag.setCallback(this);
                }
                // The fragment is already showing, so switchContent will skip the replace; the
                // main fragment is instead told directly to show the selected page.
                if (mCurrentFragment == mainFrag) {
                    mainFrag.selectPage(mPosition);
                }
                currentFragment = mainFrag;
                // 设置tablinevisible
                setTabLineVisible(View.GONE);
                break;
            case TAB_TYPE_AQI_FRAGMENT:
                if (aqiFrag == null) {
                    aqiFrag = new AqiFragment();
                    aqiFrag.setCallback(this);
                }
                currentFragment = aqiFrag;
                break;
            case TAB_TYPE_TODAY_FRAGMENT:
                if (mDetailFragment == null) {
                    mDetailFragment = new TodayWeatherPager();
                    mDetailFragment.setCallback(this);
                }
                // With no city at mPosition, the today tab returns without switching and mTabType
                // keeps its old value.
                if (mAreas != null && mAreas.size() > mPosition) {
                    mDetailFragment.setDayPosition(0);
                    mDetailFragment.setWeatherInfo(getCurrentWeatherInfo(mAreas.get(mPosition).getAreaId()));
                    mDetailFragment.setAdNeedLoad(mAreas.get(mPosition).isInternational());
                    // Today and tomorrow share one pager instance, so moving between them is a
                    // no-op for switchContent; refreshViews redraws the pager for the new day
                    // position instead.
                    if (mTabType == TAB_TYPE_TOMORROW_FRAGMENT) {
                        mDetailFragment.refreshViews();
                    }
                    currentFragment = mDetailFragment;
                } else {
                    return;
                }
                break;
            case TAB_TYPE_TOMORROW_FRAGMENT:
                if (mDetailFragment == null) {
                    mDetailFragment = new TodayWeatherPager();
                    mDetailFragment.setCallback(this);
                }
                mDetailFragment.setDayPosition(1);
                mDetailFragment.setWeatherInfo(getCurrentWeatherInfo(mAreas.get(mPosition).getAreaId()));
                mDetailFragment.setAdNeedLoad(mAreas.get(mPosition).isInternational());
                if (mTabType == TAB_TYPE_TODAY_FRAGMENT) {
                    mDetailFragment.refreshViews();
                }
                currentFragment = mDetailFragment;
                setTabLineVisible(View.GONE);
                break;
            case TAB_TYPE_COVER_FRAGMENT:
                if (mCoveryFragment == null) {
                    mCoveryFragment = new SplashFragment();
                    mCoveryFragment.setCallback((ActivityCallback) this);
                }
                currentFragment = mCoveryFragment;
                break;
            case TAB_TYPE_SETTING_FRAGMENT:// 设置fragment
                if (settingFrag == null) {
                    settingFrag = new SettingFragment();
                    settingFrag.setCallback((ActivityCallback) this);
                }
                currentFragment = settingFrag;
                setTabLineVisible(View.VISIBLE);
                break;
        }
        try {
            setTouchMode(type);
            if (currentFragment != null) {
                // With no cities, the fragment is shown without an area and the tab icons keep
                // their previous state.
                if (mAreas != null && mAreas.size() != 0) {
                    currentFragment.setArea(mAreas.get(mPosition));
                    refreshTabViewState(type);
                }
                switchContent(currentFragment);
            }
            mTabType = type;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTabVisible(boolean vis) {
        if (vis)
            mTabGroup.setVisibility(View.VISIBLE);
        else
            mTabGroup.setVisibility(View.GONE);
    }

    /**
     * 设置tab栏显示
     *
     * @param vis
     *            vis = View.VISIBLE:显示； vis = View.GONE：隐藏；
     */
    public void setTabLineVisible(int vis) {
        if (mLine != null) {
            mLine.setVisibility(vis);
        }
    }

    /**
     * Synchronized, and skipped when the target is already current. Leaving settings sets its
     * scrollToTop flag. Each switch replaces the root container and adds the change to the back
     * stack. mCurrentFragment is assigned only after commit is called, so an exception leaves it
     * unchanged.
     */
    public synchronized void switchContent(BaseFragment to) {
        try {
            if (to != null && mCurrentFragment != to) {
                // 如果是从设置界面切换过去的，当前fragment中的listview滑动到最顶端
                if (mCurrentFragment != null) {
                    if (mCurrentFragment == settingFrag) {
                        settingFrag.scrollToTop = true;
                    }
                }
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                transaction.replace(R.id.root, to);
                transaction.addToBackStack((String) null);
                transaction.commit();
                mCurrentFragment = to;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新tabButton的选中状态
     */
    private void refreshTabViewState(int type) {
        // Only the five known tab types change anything; others, such as the cover type, return
        // before touch mode or icons are touched.
        boolean main = false;
        boolean setting = false;
        boolean today = false;
        boolean aqi = false;
        boolean tomorrow = false;
        switch (type) {
            case TAB_TYPE_MAIN_FRAGMENT:
                main = true;
                break;
            case TAB_TYPE_SETTING_FRAGMENT:// 设置界面
                setting = true;
                break;
            case TAB_TYPE_AQI_FRAGMENT:// 空气界面
                aqi = true;
                break;
            case TAB_TYPE_TODAY_FRAGMENT:// 今日天气
                today = true;
                break;
            case TAB_TYPE_TOMORROW_FRAGMENT:// 明日天气
                tomorrow = true;
                break;
            default:
                return;
        }
        try {
            // The menu swipe is enabled only on the main tab with the first city selected, for
            // example main with mPosition 0. Main with mPosition 2 turns it off.
            if (main && mPosition == 0) {
                setMenuTouchMode(true);
            } else {
                setMenuTouchMode(false);
            }
            // 主页面
            int mainId;
            if (main) {
                mainId = R.drawable.nav_weather;
            } else {
                mainId = R.drawable.nav_weather_default;
            }
            tabMain.setImageResource(mainId);
            // 空气质量
            int aqiId;
            if (aqi) {
                aqiId = R.drawable.nav_aqi;
            } else {
                aqiId = R.drawable.nav_aqi_default;
            }
            tabAqi.setImageResource(aqiId);
            // 设置
            int settingId;
            if (setting) {
                settingId = R.drawable.nav_setting;
            } else {
                settingId = R.drawable.nav_setting_default;
            }
            tabSetting.setImageResource(settingId);
            // 今天
            int todayId;
            if (today) {
                todayId = R.drawable.nav_today;
            } else {
                todayId = R.drawable.nav_today_default;
            }
            tabToday.setImageResource(todayId);
            // 明天
            int tomorrowId;
            if (tomorrow) {
                tomorrowId = R.drawable.nav_tomorrow;
            } else {
                tomorrowId = R.drawable.nav_tomorrow_default;
            }
            tabTomorrow.setImageResource(tomorrowId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the icon by resource name. Daytime always uses the c_ prefix plus the type code. At
     * night, six listed codes use a d_ variant and every other code keeps c_, so type 32 at night
     * looks up d_32. A zero id, meaning no such drawable, leaves the current image in place.
     */
    private void setWeatherIcon(ImageView icon, String type, boolean isDaytime) {
        if (icon != null && !TextUtils.isEmpty(type)) {
            if (isDaytime) {
                int id = WeatherCommon.getInstance().getDrawableId("c_" + type,
                        mContext);
                if (id != 0) {
                    icon.setImageResource(id);
                }
            } else {
                if (type.equals("28") || type.equals("32")
                        || type.equals("39") || type.equals("41")
                        || type.equals("65") || type.equals("20")) {
                    int id = WeatherCommon.getInstance().getDrawableId("d_" + type,
                            mContext);
                    if (id != 0) {
                        icon.setImageResource(id);
                    }
                } else {
                    int id = WeatherCommon.getInstance().getDrawableId("c_" + type,
                            mContext);
                    if (id != 0) {
                        icon.setImageResource(id);
                    }
                }
            }
        }
    }

    /**
     * Checks memory first, then uses the same cache or stored-JSON fallback as proLoadWeather.
     * Unlike proLoadWeather, it does not store the loaded result in mWeathers.
     */
    private AreaWeatherInfo getWeatherByArea(BaseArea area) {
        if (area == null) {
            return null;
        }
        AreaWeatherInfo info = mWeathers.get(area.getAreaId());
        if (info != null) {
            return info;
        } else {
            try {
                if (area.isInternational()) {
                    info = WeatherLoader.loadCachedWeather(
                            area.getAreaId(), mContext);
                } else {
                    String json = WeatherDataUtil.getWeatherData(mContext,
                            area.getAreaId());
                    if (!TextUtils.isEmpty(json)) {
                        info = WeatherCommon.getInstance()
                                .parseAreaWeather(json, area.getAreaId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Returns the live list instance that refreshMenus refills.
     */
    public List<MenuItemCity> getData() {
        return mAreas;
    }

    /**
     * Does nothing until the main fragment has been created.
     */
    public void notifyMainView() {
        if (mainFrag != null) {
            mainFrag.reloadCurrentPage();
        }
    }

    /**
     * Re-reads the default city and the list from storage, which discards in-memory edits such as
     * queued deletions and unconfirmed default flags, then redraws the menu.
     */
    final void refreshDefaultCityView() {
        // 获取默认城市
        MenuItemCity defaultCity = MenuItemCityUtil
                .getDefaultCity(this.getApplicationContext());
        if (defaultCity != null) {
            mDefaultCityId = defaultCity.getAreaId();
        }
        refreshMenus();
        mCityAdapter.notifyDataSetChanged();
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCurrentPosition() {
        return mPosition;
    }

    /**
     * Returns null when the list is missing or mPosition is past its end.
     */
    @Override
    public BaseArea getCurrentArea() {
        if (mAreas != null && mAreas.size() > mPosition) {
            return mAreas.get(mPosition);
        }
        return null;
    }

    /**
     * Only the first city lets the user swipe the menu open (mode 2); any other position turns
     * menu gestures off (mode 0). The page shown is not changed here.
     */
    @Override
    public void setCurrentPosition(int position) {
        if (mSlidingMenu != null) {
            // 只有第一个城市时允许滑出左侧菜单
            mSlidingMenu.setTouchMode(position == 0 ? 2
                    : 0);
        }
        mPosition = position;
    }

    @Override
    public void setLastFragmentTypeToAQI(int lastFragmentTypeToAQI) {
        this.lastFragmentTypeToAQI = lastFragmentTypeToAQI;
    }

    /**
     * Attaches and fills the drawer on demand if creation never built it, for example after
     * goToChoose returned early.
     */
    public void setMenuTouchMode(boolean touchable) {
        if (mSlidingMenu == null) {
            this.attachLeftMenu();
            this.initLeft();
        }
        if (touchable) {
            // 允许滑动打开左侧城市列表
            mSlidingMenu.setTouchMode(2);
        } else {
            // 所有的触摸事件都不会被捕捉
            mSlidingMenu.setTouchMode(0);
        }
    }

    /**
     * Logs the menu event to both analytics back ends and toggles the drawer open or closed.
     */
    public void changeMenu() {
        MobclickAgent.onEvent(mContext, "Main_LeftMenu");
        Statistics.onEvent(mContext, "Main_LeftMenu");
        if (mSlidingMenu != null) {
            mSlidingMenu.toggleMenu();
        }
    }

    @Override
    public int getLastFragmentTypeToAQI() {
        return this.lastFragmentTypeToAQI;
    }

    @Override
    public void setScrollToAqiFuture(boolean isEnabled) {
        this.scrollToAqiFuture = isEnabled;
    }

    @Override
    public boolean getScrollToAqiFuture() {
        return this.scrollToAqiFuture;
    }

    @Override
    public void setRefreshing(String city) {
        // Adding an id that is already present leaves the set unchanged.
        mIds.add(city);
    }

    /**
     * Clears the city's flag and lets the visible fragment redraw, whichever city finished.
     */
    @Override
    public void refreshComplete(String city) {
        mIds.remove(city);
        if (mCurrentFragment != null) {
            mCurrentFragment.onRefresh();
        }
    }

    /**
     * Clears only the current area's flag and leaves other cities' flags set.
     */
    @Override
    public void completeRefreshing(boolean success, String message) {
        BaseArea area = getCurrentArea();
        if (area != null) {
            mIds.remove(area.getAreaId());
        }
    }

    @Override
    public boolean isRefreshing(String city) {
        return mIds.contains(city);
    }

    /**
     * Back is ignored while the splash is shown or before any fragment exists. From AQI it returns
     * to the tab recorded in lastFragmentTypeToAQI, and from other tabs it goes to main. On main,
     * exit handling runs unless the widget dialog is shown instead.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentFragment == null || mCurrentFragment == mCoveryFragment) {
            return;
        }
        if (mCurrentFragment != mainFrag) {
            if (mCurrentFragment == aqiFrag) {
                Statistics.onEvent(this, "空气质量_物理返回");
                setScrollToAqiFuture(false);
                changeFragment(getLastFragmentTypeToAQI());
            } else {
                changeFragment(TAB_TYPE_MAIN_FRAGMENT);
            }
        } else {
            if (!AppStartupHelper.showWidgetDialogIfNeeded(this)) {
                exitBy2Click();
            }
        }
    }

    /**
     * The menu key is always consumed but toggles the drawer only on the main fragment; other keys
     * use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {//判断当菜单被点击的时候弹出菜单
            if (mCurrentFragment != null && mCurrentFragment == mainFrag) {
                changeMenu();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 2.5秒之内再按返回键就会退出
     */
    private void exitBy2Click() {
        // The first back press with the drawer open only closes the drawer. Otherwise the first
        // press shows a toast and records the time, and a second press within 2500 ms finishes the
        // activity. For example, a press at 10000 ms shows the toast, and one at 11500 ms
        // (difference 1500) exits.
        boolean isMenuShow = true;
        try {
            isMenuShow = mSlidingMenu != null && mSlidingMenu.isMenuVisible();
            if (isMenuShow) {
                mSlidingMenu.closeMenu();
                return;
            }
            if (System.currentTimeMillis() - exitTime > 2500) {
                Toast.makeText(NewMainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                WeatherCommon.getInstance().setNotificationShown(false);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clicks on the main, today, tomorrow and AQI tabs are ignored while isWidgetGuideOnCreate
     * reports true; settings is always allowed. Each tab click resets the AQI scroll flag, and the
     * AQI tab also records main as the tab to return to.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rd_main://点击底部主页面的回调事件
                if (!isWidgetGuideOnCreate()) {
                    Statistics.onEvent(mContext, "天气预报Tab_全局");
                    setScrollToAqiFuture(false);
                    changeFragment(TAB_TYPE_MAIN_FRAGMENT);
                }
                break;
            case R.id.rd_today:
                if (!isWidgetGuideOnCreate()) {
                    Statistics.onEvent(mContext, "今日天气tab点击");
                    setScrollToAqiFuture(false);
                    changeFragment(TAB_TYPE_TODAY_FRAGMENT);
                }
                break;
            case R.id.rd_tomorrow:
                if (!isWidgetGuideOnCreate()) {
                    Statistics.onEvent(mContext, "明日天气tab点击");
                    setScrollToAqiFuture(false);
                    changeFragment(TAB_TYPE_TOMORROW_FRAGMENT);
                }
                break;
            case R.id.rd_aqi:
                if (!isWidgetGuideOnCreate()) {
                    Statistics.onEvent(mContext, "空气质量Tab_全局");
                    // 设置由哪个fragment进入空气指数界面
                    setLastFragmentTypeToAQI(TAB_TYPE_MAIN_FRAGMENT);
                    setScrollToAqiFuture(false);
                    changeFragment(TAB_TYPE_AQI_FRAGMENT);
                }
                break;
            case R.id.rd_setting:
                Statistics.onEvent(mContext, "设置tab_全局");
                setScrollToAqiFuture(false);
                changeFragment(TAB_TYPE_SETTING_FRAGMENT);
                break;
            case R.id.edit_city_bt:
                Statistics.onEvent(mContext, "左侧菜单_编辑城市");
                editCity();
                break;
            case R.id.add_city_bt:
                Statistics.onEvent(mContext, "添加城市_左侧菜单");
                addCity();
                break;
            case R.id.edit_city_cancel:
                cancelEditCity();
                break;
            case R.id.edit_city_confirm:
                try {
                    confirmEditCity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_window_weather_help_layout:
                Statistics.onEvent(mContext, "桌面小组件换肤_左侧菜单");
                setWidgetMenuImage(true);
                WidgetHelper();
                break;
            // Passes the selected city's cached weather, which is null if it has not been loaded
            // yet. The screen opens only when mPosition fits the list.
            case R.id.self_voice_switch:
                Statistics.onEvent(mContext, "个性语音_左侧菜单");
                if (mAreas != null) {
                    Intent intent = new Intent(this,
                            ShowVoiceHelpActivity.class);
                    if (mPosition < mAreas.size()) {
                        BaseArea area = mAreas.get(mPosition);
                        intent.putExtra("key",
                                mWeathers.get(area.getAreaId()));
                        startActivity(intent);
                        this.overridePendingTransition(
                                R.anim.slide_in_bottom, R.anim.keep_position);
                        delayCloseMenu();
                    }
                }
                break;
            case R.id.menu_widget_weather_help_layout:
                Statistics.onEvent(mContext, "使用帮助_左侧菜单");
                useHelper();
                break;
            case R.id.menu_window_weather_setting_layout://更多设置
                Statistics.onEvent(mContext, "更多设置_左侧菜单");
                // The settings activity is started through a post, so it runs after this click
                // finishes, while the settings tab switch below happens right away.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, WeatherSettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_bottom,
                                R.anim.keep_position);
                    }
                });
                sp.putBoolean(
                        "2345_has_show_setting_new",
                        true);
                // 设置项被点击以后不再显示new标志
                View newIcon = mLeftFooter.findViewById(R.id.menu_setting_new);
                if (newIcon != null) {
                    newIcon.setVisibility(View.GONE);
                }
                changeFragment(TAB_TYPE_SETTING_FRAGMENT);
                break;
            case R.id.menu_suggest_call_back_bt: // 留言板
                Statistics.onEvent(mContext, "留言板_左侧菜单");
                feedBack();
                break;
            case R.id.menu_about_us_bt: // 关于天气王
                Statistics.onEvent(mContext, "关于天气王_左侧菜单");
                aboutUs();
                break;
            case R.id.menu_logout_bt: // 退出应用
                Statistics.onEvent(mContext, "退出应用_左侧菜单");
                logOut();
                break;
        }
    }

    /**
     * Reports WeatherCommon's shared needRefresh flag.
     */
    private boolean isWidgetGuideOnCreate() {
        WeatherCommon weatherCommon = WeatherCommon.getInstance();
        if (weatherCommon.needRefresh) {
            return true;
        }
        return false;
    }

    /**
     * Finishes only this activity, then logs the exit event.
     */
    private void logOut() {
        this.finish();
        MobclickAgent.onEvent(mContext, "LeftMenu_Exit");
    }

    private void aboutUs() {
        Intent intent = new Intent(mContext, AboutUsActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.slide_in_bottom, R.anim.keep_position);
        MobclickAgent.onEvent(mContext, "LeftMenu_AboutUs");
        delayCloseMenu();
    }

    private void feedBack() {
        Intent intent = new Intent(mContext, FeedBackActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.slide_in_bottom, R.anim.keep_position);
        MobclickAgent.onEvent(mContext, "LeftMenu_Feedback");
        delayCloseMenu();
    }

    private void WidgetHelper() {

        Intent intent = new Intent(mContext, WidgetActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.slide_in_bottom, R.anim.keep_position);
        MobclickAgent.onEvent(mContext, "LeftMenu_AppHelp");
        delayCloseMenu();
    }

    private void useHelper() {
        Intent intent = new Intent(mContext, UserHelperActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.slide_in_bottom, R.anim.keep_position);
        MobclickAgent.onEvent(mContext, "LeftMenu_WidgetHelp");
        delayCloseMenu();
    }

    /**
     * Resets the selection to the first city when deletions left it past the end. For example,
     * position 3 with 2 cities becomes 0, while position 1 with 2 cities stays.
     */
    private void refreshCurrentPosition() {
        if (mAreas == null) {
            return;
        }
        if (mPosition < 1) {
            return;
        }
        if (mPosition >= mAreas.size()) {
            mPosition = 0;
        }
    }

    /**
     * Reloads mAreas and checks whether the stored default is still a domestic city in the list.
     * If it is not, the first domestic city becomes the default. If no domestic city exists, the
     * default is set to an empty string and true is returned. Either change clears "changed_city"
     * and notifies widgets when any exist. For example, if the default was deleted and the list is
     * [international, domestic B], B becomes the default and the method returns false.
     */
    private boolean refreshDefaultCity() {
        refreshMenus();
        boolean defaultCityExists = false;
        String untouchDefaultId = null;// 当前默认城市ID
        MenuItemCity defaultCity = MenuItemCityUtil
                .getDefaultCity(this.getApplicationContext());
        if (defaultCity != null) {
            untouchDefaultId = defaultCity.getAreaId();
        }
        String firstDomesticId = null;// 列表中第一个国内城市ID
        for (int i = 0; i < mAreas.size(); i++) {
            String areaId = mAreas.get(i).getAreaId();
            if (!TextUtils.isEmpty(untouchDefaultId) && untouchDefaultId.equals(areaId)
                    && !mAreas.get(i).isInternational()) {
                defaultCityExists = true;
            }
            if (TextUtils.isEmpty(firstDomesticId) && !mAreas.get(i).isInternational()) {
                firstDomesticId = areaId;
            }
        }
        if (!defaultCityExists) {
            if (TextUtils.isEmpty(firstDomesticId)) {
                //所有国内城市都被删除完的情况重新回到选择城市引导界面重新添加
                mDefaultCityId = "";
                MenuItemCityUtil.setDefaultCity(this.getApplicationContext(), "");
                sp.remove("changed_city");
                if (WeatherCommon.getInstance().hasAnyWidget(mContext)) {
                    mContext.sendBroadcast(new Intent(
                            "default_city"));
                }
                return true;
            } else {
                mDefaultCityId = firstDomesticId;
                MenuItemCityUtil.setDefaultCity(this.getApplicationContext(),
                        firstDomesticId);
                sp.remove("changed_city");
                if (WeatherCommon.getInstance().hasAnyWidget(mContext)) {
                    mContext.sendBroadcast(new Intent(
                            "default_city"));
                }
            }
        }
        return false;
    }

    /**
     * Opens the chooser without finishing this activity, unlike goToChoose.
     */
    private void addCity() {
        Intent intent = new Intent(mContext, ChooseCityActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.slide_in_bottom, R.anim.keep_position);
        MobclickAgent.onEvent(mContext, "LeftMenu_AddCity");
        delayCloseMenu();
    }

    /**
     * Enters edit mode; rows show the edit layout on the next bind through the composite adapter.
     */
    private void editCity() {
        mLeftNormalLayout.setVisibility(View.GONE);
        mLeftEditLayout.setVisibility(View.VISIBLE);
        mIsInEditCityMode = true;
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and writes the queued edits. It takes the default chosen in memory, deletes
     * each queued city, then stores the new default if it is domestic. refreshDefaultCity reloads
     * the list; if no domestic city remains, the user is sent to the chooser with its back button
     * hidden and this activity finishes. Otherwise it fixes the position, redraws, reschedules
     * alerts and notifies widgets when the current city or the default changed.
     */
    private void confirmEditCity() {
        mLeftNormalLayout.setVisibility(View.VISIBLE);
        mLeftEditLayout.setVisibility(View.GONE);
        mIsInEditCityMode = false;

        // Default flags in mAreas reflect choices made with the default button that are not yet
        // saved.
        MenuItemCity newDefaultCity = null;
        for (int i = 0; i < mAreas.size(); i++) {
            if (mAreas.get(i).isDefault()) {
                newDefaultCity = mAreas.get(i);
                break;
            }
        }
        // The current area from WeatherCommon is compared with each deleted id to decide whether
        // widgets must be told.
        BaseArea curArea = WeatherCommon
                .getCurrentArea(mContext);
        String currentAreaId = curArea == null ? null : curArea.getAreaId();
        boolean isCurrentDeleted = false;
        for (int j = 0; j < readyToDeleteMenuCity.size(); j++) {
            MenuItemCity cityItem = readyToDeleteMenuCity.get(j);
            // Deleting the location city records its id in preferences under "delete_loc_city_id".
            if (cityItem.isLocation()) {
                PreferenceHelper.getInstance(
                        getApplicationContext()).putString2(
                        "delete_loc_city_id",
                        cityItem.getAreaId());
            }
            MenuItemCityUtil
                    .deleteCity(mContext, cityItem.getAreaId());
            if (readyToDeleteMenuCity.get(j).getAreaId()
                    .equals(currentAreaId)) {
                isCurrentDeleted = true;
            }
        }
        readyToDeleteMenuCity.clear();
        // A new domestic default counts as a current-city change for the widget broadcast below.
        if (newDefaultCity != null && !newDefaultCity.isInternational()) {
            MenuItemCityUtil.setDefaultCity(this.getApplicationContext(),
                    newDefaultCity.getAreaId());
            isCurrentDeleted = true;
        }
        if (refreshDefaultCity()) {//所有国内城市都被删除完的情况重新回到选择城市引导界面重新添加
            LogUtil.debug("devuser", "confirmEditCity－－选择城市调用次数－－－－－－－－－－－－");
            mCityAdapter.notifyDataSetChanged();
            mMenuAdapter.notifyDataSetChanged();
            notifyMainView();
            Intent intent = new Intent(this, ChooseCityActivity.class);
            intent.putExtra("hideBackBtn", true);
            startActivity(intent);
            this.finish();
        } else {
            refreshCurrentPosition();
            refreshDefaultCityView();
            notifyMainView();
            WeatherNotifier.scheduleAlert(mContext);
            if (isCurrentDeleted) {
                sp.remove("changed_city");
                if (WeatherCommon.getInstance().hasAnyWidget(mContext)) {
                    Intent intent = new Intent("default_city");
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Leaves edit mode without writing. It drops the queued deletions, and refreshDefaultCityView
     * reloads mAreas from storage, which brings back removed rows and resets the default flags.
     */
    final void cancelEditCity() {
        mLeftNormalLayout.setVisibility(View.VISIBLE);
        mLeftEditLayout.setVisibility(View.GONE);
        mIsInEditCityMode = false;
        readyToDeleteMenuCity.clear();
        refreshDefaultCityView();
    }

    /**
     * Null-safe redraw for callers that may run before the menu is built.
     */
    public void refreshSlideMenu() {
        if (mCityAdapter != null) {
            mCityAdapter.notifyDataSetChanged();
        }
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds mAreas to the menu rows. In normal mode each row shows weather from the left-menu
     * store, falling back to the in-memory cache. In edit mode it shows the default and delete
     * buttons.
     */
    class LeftCityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, otherwise the list size.
            return (mAreas != null && mAreas.size() != 0) ? mAreas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mAreas != null && position < mAreas.size()) ? mAreas
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, and listeners are attached again on each bind
         * because a recycled view may now show another position. Tapping a row selects that city
         * and closes the menu.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.left_city_item, null);
                holder.locationFlag = convertView
                        .findViewById(R.id.menu_location_flag);
                holder.cityName = (TextView) convertView
                        .findViewById(R.id.menu_city_name);
                holder.normalLayout = convertView
                        .findViewById(R.id.menu_city_normal_layout);
                holder.editLayout = convertView
                        .findViewById(R.id.menu_city_edit_layout);
                holder.weatherIcon = (ImageView) convertView
                        .findViewById(R.id.menu_weather_icon);
                holder.weatherText = (TextView) convertView
                        .findViewById(R.id.menu_weather_text);
                holder.weatherTemp = (TextView) convertView
                        .findViewById(R.id.menu_weather_temp);
                holder.defaultButton = convertView
                        .findViewById(R.id.menu_default_button);
                holder.deleteButton = convertView
                        .findViewById(R.id.menu_delete_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            initViewHolder(holder, position);
            initListener(holder, position);
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    mCityAdapter.notifyDataSetChanged();
                    mMenuAdapter.notifyDataSetChanged();
                    mSlidingMenu.closeMenu();// 选择后也关闭菜单
                    setCurrentPosition(position);
                }
            });
            return convertView;
        }

        /**
         * One listener object per bind serves both buttons and tells them apart by view identity;
         * out-of-range positions get no listener.
         */
        private void initListener(final ViewHolder viewHolder,
                                  final int position) {
            if (viewHolder != null && mAreas != null
                    && mAreas.size() > position) {
                ClickListener listener = new ClickListener(position,
                        viewHolder);
                viewHolder.defaultButton.setOnClickListener(listener);
                viewHolder.deleteButton.setOnClickListener(listener);
            }
        }

        /**
         * Fills one row from mAreas[position]. It does nothing when the holder is missing or the
         * position is past the list end.
         */
        private void initViewHolder(final ViewHolder viewHolder,
                                    final int position) {
            if (viewHolder != null && mAreas != null
                    && mAreas.size() > position) {
                final MenuItemCity data = mAreas.get(position);
                if (data != null) {
                    if (data.isLocation()) {
                        viewHolder.locationFlag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.locationFlag
                                .setVisibility(View.INVISIBLE);
                    }

                    viewHolder.cityName.setText("" + data.getAreaName());

                    // The default city gets a trailing flag icon. The else branch clears it so a
                    // recycled row does not keep the flag from another city.
                    if (data.isDefault()) {
                        Drawable drawable = mContext
                                .getResources().getDrawable(
                                        R.drawable.menu_default_flag);
                        viewHolder.cityName
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null, null, drawable, null);
                        viewHolder.cityName.setCompoundDrawablePadding(DensityUtils.dpToPx(mContext, 2));
                    } else {
                        viewHolder.cityName
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null, null, null, null);
                        viewHolder.cityName.setCompoundDrawablePadding(DensityUtils.dpToPx(mContext, 2));
                    }

                    // The weather fields are first reset to "--" with the icon hidden, so a
                    // recycled row never shows another city's weather when no source has data.
                    if (!mIsInEditCityMode) {
                        viewHolder.editLayout.setVisibility(View.GONE);
                        viewHolder.normalLayout
                                .setVisibility(View.VISIBLE);
                        viewHolder.weatherIcon.setVisibility(View.INVISIBLE);
                        viewHolder.weatherText.setText("--");
                        viewHolder.weatherTemp.setText("--");
                        boolean showed = false;

                        // First source is the left-menu store. Its timestamp is in seconds and is
                        // multiplied by 1000 for Calendar, then compared with now by year and day
                        // of year. Anything other than today, yesterday included, uses the
                        // second-day values. An empty timestamp also counts as not today.
                        LCityWeather cityWeather = LeftCityDataUtil.findCityWeather(data.getAreaId());
                        if (cityWeather != null) {

                            boolean isToday = false;
                            //Calendar Api 加入今明自动识别
                            Calendar catime = Calendar.getInstance();
                            Calendar caToday = Calendar.getInstance();
                            Calendar caYesterday = Calendar.getInstance();
                            caYesterday.add(Calendar.DATE, -1);
                            String time = cityWeather.getTime();
                            if (!TextUtils.isEmpty(time)) {
                                catime.setTimeInMillis(Long.parseLong(time) * 1000L);
                                if ((catime.get(Calendar.DAY_OF_YEAR) == caToday
                                        .get(Calendar.DAY_OF_YEAR))
                                        && (catime.get(Calendar.YEAR) == caToday.get(Calendar.YEAR))) {//判断是不是当天天气
                                    isToday = true;
                                } else if ((catime.get(Calendar.DAY_OF_YEAR) == caYesterday
                                        .get(Calendar.DAY_OF_YEAR))
                                        && (catime.get(Calendar.YEAR) == caYesterday.get(Calendar.YEAR))) {//判断是不是昨天天气
                                    isToday = false;
                                }
                                else {
                                    isToday = false;
                                }
                            }
                            String temp = isToday ? cityWeather.getWholeTemp() : cityWeather.getSecondWholeTemp();
                            if (temp != null) {
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                builder.append(temp.replace("～", "~"));
                                // The temperature range is sized at 15 dp and the appended degree
                                // sign at 14 dp; the full-width tilde is replaced with an ASCII
                                // one first.
                                builder.setSpan(new AbsoluteSizeSpan(15, true), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                int length = builder.length();
                                builder.append("℃");
                                builder.setSpan(new AbsoluteSizeSpan(14, true), length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.weatherTemp.setText(builder);
                            }
                            boolean isDaytime = WeatherCommon.isDayTime();
                            SkWeather skWeather = cityWeather.getSk_weather();

                            // Live conditions take priority: when both the condition text and the
                            // type are present, they are shown and the forecast fallback below is
                            // skipped.
                            if (skWeather != null) {
                                String weatherStr = skWeather.getCondition();
                                String weatherType = skWeather.getType();

                                if (!TextUtils.isEmpty(weatherStr) && !TextUtils.isEmpty(weatherType)) {
                                    viewHolder.weatherText.setText(weatherStr);
                                    setWeatherIcon(viewHolder.weatherIcon, weatherType, isDaytime);
                                    viewHolder.weatherIcon.setVisibility(View.VISIBLE);
                                    showed = true;
                                }
                            }
                            // The forecast fallback picks the day or night text and icon for
                            // today, or for the second day when the data is not from today.
                            if (!showed) {
                                String weather;
                                String weatherType;

                                if (isToday) {
                                    if (isDaytime) {
                                        weather = cityWeather.getDayWea();
                                    }
                                    else {
                                        weather = cityWeather.getNightWea();
                                    }

                                    if (isDaytime) {
                                        weatherType = cityWeather.getDayImg();
                                    } else {
                                        weatherType = cityWeather.getNightImg();
                                    }
                                } else {//为明天天气
                                    if (isDaytime) {
                                        weather = cityWeather.getSecondDayWea();
                                    } else {
                                        weather = cityWeather.getSecondNightWea();
                                    }

                                    if (isDaytime) {
                                        weatherType = cityWeather.getSecondDayDayImg();
                                    } else {
                                        weatherType = cityWeather.getSecondDayNightImg();
                                    }
                                }

                                if (!TextUtils.isEmpty(weather)) {
                                    viewHolder.weatherText.setText(weather);
                                    setWeatherIcon(viewHolder.weatherIcon, weatherType, isDaytime);
                                    viewHolder.weatherIcon.setVisibility(View.VISIBLE);
                                    showed = true;
                                }
                            }
                        }
                        // Second source, used only when the store showed nothing: the in-memory
                        // weather, whose first days7 entry is tested for today or yesterday in the
                        // same way.
                        AreaWeatherInfo weatherInfo = mWeathers.get(data.getAreaId());
                        if (!showed && weatherInfo != null) {
                            OneDayWeather oneDayWeather = null;
                            boolean isToday = false;
                            boolean isYesterday = false;
                            Calendar catime = Calendar.getInstance();
                            Calendar caToday = Calendar.getInstance();
                            Calendar caYesterday = Calendar.getInstance();
                            caYesterday.add(Calendar.DATE, -1);
                            if (weatherInfo.getDays7() != null && weatherInfo.getDays7().size() > 0) {
                                // days7 is checked for emptiness before get(0).
                                String time = weatherInfo.getDays7().get(0)
                                        .getTime();
                                if (!TextUtils.isEmpty(time)) {
                                    catime.setTimeInMillis(Long.parseLong(time) * 1000L);
                                    if ((catime.get(Calendar.DAY_OF_YEAR) == caToday
                                            .get(Calendar.DAY_OF_YEAR))
                                            && (catime.get(Calendar.YEAR) == caToday
                                            .get(Calendar.YEAR))) {
                                        isToday = true;
                                    } else if ((catime.get(Calendar.DAY_OF_YEAR) == caYesterday
                                            .get(Calendar.DAY_OF_YEAR))
                                            && (catime.get(Calendar.YEAR) == caYesterday
                                            .get(Calendar.YEAR))) {
                                        isYesterday = true;
                                    }
                                }
                            }

                            if (weatherInfo.getDays7() != null
                                    && weatherInfo.getDays7().size() > 0) {
                                // Today uses day 0. Yesterday, or any other date, uses day 1 when
                                // it exists, so older data still shows the entry after its first
                                // one. With a single entry that is not today, no forecast day is
                                // used.
                                if (isToday) {
                                    oneDayWeather = weatherInfo.getDays7()
                                            .get(0);
                                } else if (isYesterday
                                        && (weatherInfo.getDays7().size() > 1)) {
                                    oneDayWeather = weatherInfo.getDays7()
                                            .get(1);
                                }
                                // 如果显示的不是正确的数据（今天或者明天）
                                else if (weatherInfo.getDays7().size() > 1) {
                                    oneDayWeather = weatherInfo.getDays7()
                                            .get(1);
                                }
                                if (oneDayWeather != null
                                        && oneDayWeather.getWholeTemp() != null) {
                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    builder.append(oneDayWeather.getWholeTemp()
                                            .replace("～", "~"));
                                    builder.setSpan(new AbsoluteSizeSpan(15,
                                                    true), 0,
                                            builder.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    int length = builder.length();
                                    builder.append("℃");
                                    builder.setSpan(new AbsoluteSizeSpan(14,
                                                    true), length,
                                            builder.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    viewHolder.weatherTemp.setText(builder);
                                }
                                boolean isDaytime = WeatherCommon.isDayTime();
                                SkWeather skWeather = weatherInfo.getSk_weather();
                                if (skWeather != null) {
                                    String weatherStr = skWeather
                                            .getCondition();
                                    String weatherType = skWeather.getType();
                                    if (!TextUtils.isEmpty(weatherStr)
                                            && !TextUtils.isEmpty(weatherType)) {
                                        viewHolder.weatherText
                                                .setText(weatherStr);
                                        setWeatherIcon(viewHolder.weatherIcon,
                                                weatherType, isDaytime);
                                        viewHolder.weatherIcon
                                                .setVisibility(View.VISIBLE);
                                        showed = true;
                                    }
                                }
                                if (oneDayWeather != null && !showed) {
                                    String weatherStr = oneDayWeather
                                            .getWholeWea();
                                    // Whole-day text of up to four characters is shown as it is.
                                    // Longer or empty text falls back to the day or night short
                                    // text, so a five-character whole text shows the short night
                                    // text after dark.
                                    if (!TextUtils.isEmpty(weatherStr)
                                            && weatherStr.length() <= 4) {
                                        String weatherType;
                                        if (isDaytime) {
                                            weatherType = oneDayWeather.getDayImg();
                                        } else {
                                            weatherType = oneDayWeather.getNightImg();
                                        }
                                        viewHolder.weatherText.setText(weatherStr);
                                        setWeatherIcon(viewHolder.weatherIcon, weatherType, isDaytime);
                                        viewHolder.weatherIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        String weather;
                                        if (isDaytime) {
                                            weather = oneDayWeather.getDayWeaShort();
                                        } else {
                                            weather = oneDayWeather.getNightWeaShort();
                                        }

                                        String weatherType;
                                        if (isDaytime) {
                                            weatherType = oneDayWeather.getDayImg();
                                        } else {
                                            weatherType = oneDayWeather.getNightImg();
                                        }
                                        if (!TextUtils.isEmpty(weather)) {
                                            viewHolder.weatherText.setText(weather);
                                            setWeatherIcon(viewHolder.weatherIcon, weatherType, isDaytime);
                                            viewHolder.weatherIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        viewHolder.editLayout
                                .setVisibility(View.VISIBLE);
                        viewHolder.normalLayout.setVisibility(View.GONE);

                        // In edit mode the set-default button appears only for domestic cities
                        // that are not already the default. INVISIBLE is used rather than GONE so
                        // the row layout stays the same.
                        if (!data.isInternational() && !data.isDefault()) {
                            viewHolder.defaultButton
                                    .setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.defaultButton
                                    .setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Views of one city row, stored in the row's tag so a recycled view skips the lookups.
     */
    class ViewHolder {
        View locationFlag;
        TextView cityName;
        View normalLayout;
        View editLayout;
        ImageView weatherIcon;
        TextView weatherText;
        TextView weatherTemp;
        View defaultButton;
        View deleteButton;
    }

    /**
     * Both row buttons share a debounce. Setting the default only changes the flags in mAreas, and
     * deleting moves the city into readyToDeleteMenuCity; confirmEditCity writes both.
     */
    class ClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;

        public ClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Taps closer than 500 ms to the last accepted one are ignored, for example one 300 ms
            // later. A tap is also dropped while the other button of the same row is still
            // pressed.
            if (Math.abs(System.currentTimeMillis() - default_delete_time) > 500) {
                default_delete_time = System.currentTimeMillis();
                if (v == holder.defaultButton) {
                    if (holder.deleteButton.isPressed()) {
                        return;
                    }
                    Statistics.onEvent(mContext, "设为默认_左侧菜单");
                    for (int i = 0; i < mAreas.size(); i++) {
                        if (i == position) {
                            mAreas.get(i).setDefault(true);
                        } else {
                            mAreas.get(i).setDefault(false);
                        }
                    }
                    mMenuAdapter.notifyDataSetChanged();
                    return;
                }
                if (v == holder.deleteButton) {
                    if (holder.defaultButton.isPressed()) {
                        return;
                    }
                    Statistics.onEvent(mContext, "删除城市_左侧菜单");
                    if (position < mAreas.size()) {
                        readyToDeleteMenuCity.add(mAreas.get(position));
                        // Removing shifts the later rows up. Their listeners keep the old position
                        // until the redraw binds them again.
                        mAreas.remove(position);
                        mMenuAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Saves the selected index, which setLastArea reads back on the next creation.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sp.putInt("last_exit_position", mPosition);
    }

    /**
     * Looks only in memory. It returns null for a null or empty id, or for a city whose weather
     * has not been loaded yet.
     */
    @Override
    public AreaWeatherInfo getCurrentWeatherInfo(String areaId) {
        try {
            if (mWeathers == null || areaId == null || areaId.equals("")) {
                return null;
            } else {
                return mWeathers.get(areaId);
            }
        } catch (ArrayIndexOutOfBoundsException exp) {
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Main or no fragment gives 0, AQI gives 1 and settings gives 3. Any other fragment, such as
     * the today/tomorrow pager or the splash, also gives 0.
     */
    @Override
    public int getChosedTab() {
        int type = 0;
        if (mCurrentFragment == null || mCurrentFragment == mainFrag) {
            type = 0;
        } else if (mCurrentFragment == aqiFrag) {
            type = 1;
        } else if (mCurrentFragment == settingFrag) {
            type = 3;
        }
        return type;
    }


    public int getProAniBg() {
        return this.proAniBg;
    }

    /**
     * 获取活动信息并保存到数据库，下载活动期内缺失的图片
     */
    private void getActiveInfo() {
        // Runs on the loader thread. A null or empty fetch clears the stored activities. Otherwise
        // the table is cleared and refilled inside one database transaction while holding the
        // DBActiveDataUtil class lock. If any insert throws, the transaction ends without being
        // marked successful. Then, for each activity whose start and end times enclose the current
        // time, a picture missing on disk is downloaded.
        Context context = this.getApplicationContext();
        // 获取活动信息
        List<ActiveInfo> actives = DataRepository.loadActiveInfos(context);
        if (actives == null || actives.size() == 0) {
            DBActiveDataUtil.clearActiveData(context);
        } else {
            try {
                WeatherDatabaseHelper.getInstance(context)
                        .beginTransaction();
                synchronized (DBActiveDataUtil.class) {
                    DBActiveDataUtil.clearActiveData(context);
                    if (actives.size() > 0) {
                        for (int i = 0; i < actives.size(); i++) {
                            DBActiveDataUtil.insertActive(
                                    actives.get(i), context);
                        }
                    }
                }
                WeatherDatabaseHelper.getInstance(context)
                        .setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                WeatherDatabaseHelper.getInstance(context)
                        .endTransaction();
            }
            // 下载资源文件
            long curTime = System.currentTimeMillis();
            for (ActiveInfo info : actives) {
                if (curTime >= info.getStartdate()
                        && curTime <= info.getEnddate()) {
                    // 检查文件是否存在
                    File file = new File(info.getPicpath());
                    if (!file.exists()) {
                        DBActiveDataUtil.downloadFile(
                                info.getPicurl(), context);
                    }
                }
            }

        }
    }

    /**
     * 将lib目录下的so文件复制到应用私有目录使用
     */
    public void copySo() {
        // Copies libmsc.so from the app's lib directory into the private "libs" directory only
        // once. If the copy already exists or the source is missing, nothing happens.
        File sdFile = new File("/data/data/" + getPackageName()
                + "/lib/libmsc.so");
        File mContextFolderHosta = getDir("libs", MODE_PRIVATE);
        File desFile = new File(mContextFolderHosta, "libmsc.so");
        if (!desFile.exists()) {
            if (sdFile.exists()) {
                FileUtils.copyFile(sdFile, desFile);
            }
        }
    }

    /**
     * Works on the default city, not the selected one. The warning screen opens only when that
     * city's stored weather parses and contains an alert.
     */
    final void goWarningActivity(Context context) {
        MenuItemCity defaultCity = MenuItemCityUtil
                .getDefaultCity(context.getApplicationContext());
        if(defaultCity == null){
            return;
        }
        WeatherCommon common = WeatherCommon.getInstance();
        String json = WeatherDataUtil.getWeatherData(mContext,
                defaultCity.getAreaId());
        if (!TextUtils.isEmpty(json)) {
            AreaWeatherInfo areaWeatherInfo = common.parseAreaWeather(json,
                    defaultCity.getAreaId());
            if (areaWeatherInfo != null && areaWeatherInfo.getAlert() != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("weatherInfo", areaWeatherInfo);
                Intent intent = new Intent(this, WaringActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

    // 桌面小组件的新标志
    private void setWidgetMenuImage(boolean hasClicked) {
        // Chooses the footer badge. The suggestion image shows while no widget exists and the
        // entry was never clicked; the new-skin image shows when a widget exists and the skin flag
        // is set; otherwise the badge is hidden. With hasClicked true, it clears the matching
        // preference and calls itself with false, so the badge is updated at once, usually to
        // hidden.
        boolean isNeverClicked = sp.getBoolean(
                "is_never_click-widget_menu", true);
        boolean hasWidget = WeatherCommon.getInstance().hasAnyWidget(mContext);
        boolean show = sp.getBoolean("add_widget_skin_new", false);
        if (!hasWidget && isNeverClicked) {// 没有添加桌面小组件，且没有点击小桌面组件
            if (hasClicked) {
                sp.putBoolean("is_never_click-widget_menu", false);
                setWidgetMenuImage(false);
            } else {
                mAddWidgetNew.setImageResource(R.drawable.widget_suggest);
                mAddWidgetNew.setVisibility(View.VISIBLE);
            }

        } else if (hasWidget && show) {// 已经有了桌面天气且可见
            if (hasClicked) {
                sp.putBoolean("add_widget_skin_new", false);
                setWidgetMenuImage(false);
            } else {
                mAddWidgetNew.setImageResource(R.drawable.add_widget_new);
                mAddWidgetNew.setVisibility(View.VISIBLE);
            }
        } else {
            mAddWidgetNew.setVisibility(View.GONE);
        }
    }
}
