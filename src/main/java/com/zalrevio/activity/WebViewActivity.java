/*
 * Shows web content in a WebView, either a URL or an HTML string passed in the launching Intent,
 * under a title bar with a back button, a progress bar and an error panel with a retry button.
 * onCreate reads the Intent extras first, then binds the views, configures the WebView and
 * registers a receiver that finishes the screen on the "clear_webview_activity" broadcast. The
 * WebViewClient records each started URL in mCurrentPageUrl so that retry can reload it, and it
 * hands non-http links to other apps. onDestroy unregisters the receiver and tears the WebView
 * down.
 */
package com.zalrevio.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.AppInfoEntity;
import com.zalrevio.callback.SystemUtils;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.DownloadManager;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.ScreenUtils;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.view.SRProgressBar;

import java.lang.reflect.Method;
import java.util.List;

public class WebViewActivity extends BaseActivity {
    private static final String WEB_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn; Galaxy Nexus Build/JDQ39) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30; weather_android_app ";
    /**
     * Keys of the Intent extras read by initWebViewData; callers must put their values under these
     * exact names.
     */
    public static final String WEB_VIEW_DATA_TITLE = "Title";
    public static final String WEB_VIEW_DATA_URL = "URL";
    public static final String WEB_VIEW_DATA_TYPE = "Type";
    public static final String WEB_VIEW_DATA_DATA = "Data";
    public static final String WEB_VIEW_DATA_SHARE = "ShowShare";
    public static final String WEB_VIEW_DATA_BACKMAIN = "backMain";
    public static final String WEB_VIEW_DATA_NOTIFIID = "notifiId";
    WebView mWebView;
    SRProgressBar mProgressBar;
    TextView mTitleView;
    /**
     * Starts at creation time, so an offline retry tap within 500 ms of opening the screen is
     * swallowed without a toast.
     */
    long lastClickTime = System.currentTimeMillis();
    String mWebViewTitle;
    String mWebViewUrl;
    /**
     * Set in onPageStarted, so after navigation or redirects it can differ from mWebViewUrl; retry
     * reloads this value.
     */
    String mCurrentPageUrl;
    private String mWebViewType;
    private String mWebViewData;
    private boolean mWebViewShowShare;
    private boolean mWebViewBackMain;
    private int mWebViewNotifiId;
    private View mPageErrorLayout;
    private ImageView mPageErrorLogo;
    private TextView mPageErrorMsg;
    private Button mPageErrorRetry;
    private View mBackButton;
    private BroadcastReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarUtils.setStatusBarPadding(findViewById(R.id.action_bar));
        // Must run before anything below: the statistics event, the title, the notification cancel
        // and registerAllReceivers all depend on fields it fills, including mFinishReceiver.
        initWebViewData();
        disableAccessibility(this);
        addStatisticsEvent();
        mProgressBar = (SRProgressBar) findViewById(R.id.progress_bar);
        mWebView = (WebView) findViewById(R.id.web_view);
        mTitleView = (TextView) findViewById(R.id.title_text);
        mBackButton = findViewById(R.id.back_btn);

        int backBtnWidth = ScreenUtils.getViewWidth(mBackButton, 0);
        // Reserves the back button's width plus 10 on both sides, so the centred title cannot
        // overlap it; e.g. screen 1080 and button 120 give 1080 - 130*2 = 820.
        int maxWidth = ScreenUtils.getScreenWidth(this, 0) - (backBtnWidth + 10) * 2;
        mTitleView.setMaxWidth(maxWidth);

        mPageErrorLayout = findViewById(R.id.page_error_layout);
        mPageErrorLogo = (ImageView) findViewById(R.id.page_error_logo);
        mPageErrorMsg = (TextView) findViewById(R.id.page_error_msg);
        mPageErrorRetry = (Button) findViewById(R.id.page_error_retry);
        // The extra defaults to -1, so only launches that pass an id cancel a notification; id 0
        // is cancelled too.
        if (mWebViewNotifiId >= 0) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(mWebViewNotifiId);
        }
        // A title from the Intent stays fixed, because onReceivedTitle returns early whenever
        // mWebViewTitle is non-empty.
        if (!TextUtils.isEmpty(mWebViewTitle)) {
            mTitleView.setText(mWebViewTitle);
        }
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealWithBackEvent();
            }
        });
        mPageErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline, each tap resets the timer and taps under 500 ms apart return silently,
                // so a quick burst shows at most one toast. Online, the last started page is
                // reloaded; if no page ever started, nothing happens and the panel stays shown.
                if (!NetStateUtils.isHttpConnected(WebViewActivity.this)){
                    if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }else {
                        lastClickTime = System.currentTimeMillis();
                        Toast.makeText(WebViewActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (!TextUtils.isEmpty(mCurrentPageUrl)) {
                        mWebView.loadUrl(mCurrentPageUrl);
                        setPageErrorLayoutVisible(false);
                    }
                }
            }
        });
        // The panel is hidden before initWebView, whose callbacks may show it again and rely on
        // the views bound above.
        setPageErrorLayoutVisible(false);
        initWebView();
        registerAllReceivers();
    }

    private void addStatisticsEvent() {
        if (!TextUtils.isEmpty(mWebViewType)){
            // The type comparison ignores case, so "News" also logs the event.
            if ("news".equalsIgnoreCase(mWebViewType)) {
                Statistics.onEvent(this, "通知栏_进入资讯落地页");
            }
        }
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        if (!TextUtils.isEmpty(mWebViewType) && mWebViewType.equals("iflyAd")) {
        }
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // arg0 is the download URL. Only URLs ending in ".apk", matched case-sensitively, are
        // queued, with the file name used as both name and package name; all other downloads are
        // dropped.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String arg0, String arg1, String arg2,
                                        String arg3, long arg4) {
                if (TextUtils.isEmpty(arg0)) {
                    return;
                }
                if (arg0.endsWith(".apk")) {
                    try {
                        AppInfoEntity entity = new AppInfoEntity();
                        entity.setUrl(arg0);
                        entity.setName(FileUtils.getFileName(arg0));
                        entity.setPackageName(FileUtils.getFileName(arg0));
                        DownloadManager.getInstance().addAppTask(WebViewActivity.this, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mWebView.setHorizontalScrollBarEnabled(false);
        String cacheDirPath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        // file: URLs may load, but on API 16 and up, where these setters exist, such pages cannot
        // read other file or cross-origin content.
        mWebView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 16) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title is used only when no title came with the Intent.
                if (!TextUtils.isEmpty(mWebViewTitle)) {
                    return;
                }
                if (!TextUtils.isEmpty(title) && mTitleView != null) {
                    mTitleView.setText(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL. Offline, every navigation
                // is blocked and the error panel is shown. Online, http and https pages load
                // normally, and any other scheme goes to an app that resolves it. If no app
                // resolves it, ret stays false and the WebView loads it itself.
                boolean ret = false;
                if (!NetStateUtils.isHttpConnected(view.getContext())){
                    // 如果网络连接失败，弹出重试页面
                    ret = true;
                    setPageErrorLayoutVisible(true);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (! isDeepLink(url)) {
                        ret = false;// 如果不是DeepLink,返回false,交给WebView加载网页
                    } else{
                        if(deviceCanHandleIntent(getApplicationContext(), intent)){
                            ret = true;
                            startActivity(intent);
                        }
                    }
                }



                return ret;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar starts at 2 so that a bar is visible as soon as the page
                // begins.
                mCurrentPageUrl = url;
                setLoadingProgress(2);
                setLoadProgressBarVisible(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skips view updates once the screen is finishing.
                if (isFinishing()) {
                    return;
                }
                setLoadingProgress(100);
                setLoadProgressBarVisible(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try {
                    // Only a failure of the start URL shows the panel; failures of later pages or
                    // sub-resources leave it hidden. A null failingUrl throws and is caught.
                    if (failingUrl.equals(mWebViewUrl)) {
                        setPageErrorLayoutVisible(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, and no error panel is shown for it.
                handler.cancel();
            }
        });
        // A URL takes precedence over HTML data. The JS interface is added only in the URL case,
        // and the data is loaded with no base URL.
        if (!TextUtils.isEmpty(mWebViewUrl)) {
            mWebView.loadUrl(mWebViewUrl);
            // 暴露给JS调用您的Java方法
            mWebView.addJavascriptInterface(this, "calendarCallback");
        } else if (!TextUtils.isEmpty(mWebViewData)) {
            mWebView.loadDataWithBaseURL(null, mWebViewData, "text/html",
                    "UTF-8", null);
        }
    }
    /**
     * Page scripts call it as calendarCallback.isCalendarInstall(); it returns false when the
     * check throws.
     */
    @JavascriptInterface
    public boolean isCalendarInstall(){
        String pkgName =  "com.calendar2345";
        boolean b = false;
        try{
            b = SystemUtils.isPackageInstalled(this,pkgName);
        }catch(Exception e){
        }
        return b;
    }


    // On API 17 only, switches accessibility off through the hidden setState method.
    private void disableAccessibility(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        try{
            if (apiLevel == Build.VERSION_CODES.JELLY_BEAN_MR1/*17*/&& context != null) {

                AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Returns at once when accessibility is already off; any reflection failure below
                // is swallowed and leaves the state unchanged.
                if(!accessibilityManager.isEnabled()){
                    return;
                }
                Class AccessibilityManagerCls  =  accessibilityManager.getClass();
                Method setStateMethod =  AccessibilityManagerCls.getDeclaredMethod("setState",new Class[]{int.class} );
                setStateMethod.setAccessible(true);
                setStateMethod.invoke(accessibilityManager, 0x0000);
            }
        }catch (Exception e){
            return;
        }
    }

    protected void initWebViewData() {
        Intent intent = getIntent();
        mWebViewUrl = intent.getStringExtra(WEB_VIEW_DATA_URL);
        mWebViewType = intent.getStringExtra(WEB_VIEW_DATA_TYPE);
        mWebViewData = intent.getStringExtra(WEB_VIEW_DATA_DATA);
        mWebViewTitle = intent.getStringExtra(WEB_VIEW_DATA_TITLE);
        mWebViewShowShare = intent.getBooleanExtra(WEB_VIEW_DATA_SHARE, false);
        mWebViewBackMain = intent.getBooleanExtra(WEB_VIEW_DATA_BACKMAIN, false);
        mWebViewNotifiId = intent.getIntExtra(WEB_VIEW_DATA_NOTIFIID, -1);
        // Created here but registered only at the end of onCreate, so a broadcast sent during
        // setup is not received.
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent!=null){
                    if ("clear_webview_activity".equals(intent.getAction())){
                        finish();
                    }
                }
            }
        };
    }

    private void registerAllReceivers() {
        try {
            IntentFilter finishFilter = new IntentFilter();
            finishFilter.addAction("clear_webview_activity");
            // A registration failure is only logged; the unregister call in onDestroy catches the
            // error raised for a receiver that was never registered.
            registerReceiver(mFinishReceiver,finishFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterAllReceivers(){
        try {
            unregisterReceiver(mFinishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setLoadingProgress(float value) {
        mProgressBar.setProgress(value);
    }

    protected void setLoadProgressBarVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's layout space, so the page beneath does not shift when
            // loading ends.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    protected void setPageErrorLayoutVisible(boolean visible){
        if (visible){
            // The message is chosen when the panel is shown: with a connection it asks for a
            // retry, without one it asks the user to connect first.
            if (NetStateUtils.isHttpConnected(this)) {
                mPageErrorMsg.setText("网络不稳定，请点击重试。");
            } else {
                mPageErrorMsg.setText("网络未连接，请连网重试。");
            }
            mPageErrorLayout.setVisibility(View.VISIBLE);
        }else{
            mPageErrorLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        //versionCode < 11 
        if (Build.VERSION.SDK_INT <= 10) {
            dealWithBackEvent();
        } else {
            if (mPageErrorLayout.getVisibility() == View.VISIBLE) {
                setPageErrorLayoutVisible(false);
            } else if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                dealWithBackEvent();
            }
        }
    }

    final void dealWithBackEvent() {
        // A page opened with backMain (push, banner) returns to the main screen, also when
        // nothing of the app lies below it.
        if (mWebViewBackMain && isTaskRoot()) {
            startActivity(new Intent(this, NewMainActivity.class));
        }
        finish();
        // Runs after finish so that the closing screen slides out downward while the screen behind
        // stays in place.
        overridePendingTransition(R.anim.keep_position,R.anim.slide_out_bottom);
    }

    public static boolean isDeepLink(String url) {
        return ! isHttpUrl(url);
    }

    public static boolean deviceCanHandleIntent(final Context context, final Intent intent) {
        try {
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            // True when at least one activity resolves the Intent; a NullPointerException from a
            // missing context or manager yields false.
            return !activities.isEmpty();
        } catch (final NullPointerException ignored) {
            return false;
        }
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http:") || url.startsWith("https:"));
    }

    @Override
    protected void onDestroy() {
        unRegisterAllReceivers();
        if (mWebView != null) {
            ((RelativeLayout)findViewById(R.id.web_view_root_box)).removeView(mWebView);
            mWebView.setVisibility(View.GONE);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
            System.gc();
        }
        super.onDestroy();
    }

}
