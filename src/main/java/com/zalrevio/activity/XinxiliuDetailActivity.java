/*
 * Displays a news or ad landing page in a WebView, driven by Intent extras that initWebViewData
 * reads: a URL or raw HTML, a title, a type and a notification id to dismiss. onCreate must read
 * these extras before initWebView, because both the user agent and the initial load depend on
 * them. It also registers a receiver that closes the screen on a "clear_webview_activity"
 * broadcast, and the ad view is attached in onResume. Non-http links are handed to other apps, and
 * a failed load of the main URL shows an error panel with a retry button. onDestroy unregisters
 * the receiver and detaches and destroys the WebView.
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
import android.view.ViewGroup;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.advertise.config.AdRequestParams;
import com.zalrevio.advertise.news.NewsFlowAdDetailView;
import com.zalrevio.bean.AppInfoEntity;
import com.zalrevio.callback.SystemUtils;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.DownloadManager;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.ScreenUtils;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.view.SRProgressBar;

import java.lang.reflect.Method;
import java.util.List;

public class XinxiliuDetailActivity extends BaseActivity {

    /**
     * These are the Intent extra keys read by initWebViewData, so callers must use these exact
     * names when starting the activity.
     */
    public static final String WEB_VIEW_DATA_TITLE = "Title";
    public static final String WEB_VIEW_DATA_TYPE = "Type";
    public static final String WEB_VIEW_DATA_URL = "URL";
    public static final String WEB_VIEW_DATA_DATA = "Data";
    public static final String WEB_VIEW_DATA_SHARE = "ShowShare";
    public static final String WEB_VIEW_DATA_BACKMAIN = "backMain";
    public static final String WEB_VIEW_DATA_NOTIFIID = "notifiId";

    /**
     * This fixed user agent is used for every page type except the one that initWebView switches
     * to the ad-request user agent.
     */
    private static final String WEB_USER_AGENT="Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn; Galaxy Nexus Build/JDQ39) " +
            "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30; 2345_android_app ";

    WebView mWebView;
    TextView mTitleView;
    ScrollView sv_content;
    ViewGroup mAdLayout;
    SRProgressBar mProgressBar;
    private View mBackButton;
    private View mPageErrorLayout;
    private ImageView mPageErrorLogo;
    private TextView mPageErrorMsg;

    private Button mPageErrorRetry;
    private String mWebViewData;
    private boolean mWebViewShowShare;
    String mCurrentPageUrl;
    String mWebViewUrl;
    private int mWebViewNotifiId;
    private String mWebViewTitle;
    private String mWebViewType;


    private boolean mWebViewBackMain;
    private BroadcastReceiver mFinishReceiver;
    private RelativeLayout rv_ad_layout;
    /**
     * This flag and the counter are reset when onProgressChanged reports 0, and the counter goes
     * up by one for every onLoadResource call.
     */
    boolean isFirstLoadWebViewResouce= true;
    int loadWebViewResouceCount = 0;

    private NewsFlowAdDetailView mAdDetailView; // 资讯落地页广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xinxiliu_detail_view);

        StatusBarUtils.adjustForStatusBar(findViewById(R.id.action_bar));

        // initWebViewData must run before initWebView at the end of onCreate, because the URL,
        // data and type it stores decide what initWebView loads and which user agent it sets.
        initAdViews();
        initWebViewData();
        disableAccessibility(this);
        sv_content = (ScrollView)findViewById(R.id.sv_content);
        mAdLayout = (ViewGroup)findViewById(R.id.layout_adview);
        mProgressBar = (SRProgressBar) findViewById(R.id.progress_bar);
        mWebView =(WebView)findViewById(R.id.web_view);
        mTitleView = (TextView)findViewById(R.id.title_text);
        mBackButton = findViewById(R.id.back_btn);

        // The title width leaves room for the back button plus 10 px on both sides. For example, a
        // 1080 px screen with a 120 px button gives 1080 - (120 + 10) * 2 = 820.
        int backButtonWidth = ScreenUtils.getViewWidth(mBackButton,0);
        int screenWidth = ScreenUtils.getScreenWidth(this,0);
        int maxWidthRight = screenWidth - (backButtonWidth + 10) * 2;
        mTitleView.setMaxWidth(maxWidthRight);

        mPageErrorLayout = findViewById(R.id.page_error_layout);
        mPageErrorLogo = (ImageView)findViewById(R.id.page_error_logo);
        mPageErrorMsg = (TextView)findViewById(R.id.page_error_msg);
        mPageErrorRetry = (Button)findViewById(R.id.page_error_retry);
        // The id defaults to -1 when the extra is absent. Only a launch that passed a notification
        // id cancels that notification.
        if(mWebViewNotifiId >= 0){
            NotificationManager nMgr1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr1.cancel(mWebViewNotifiId);
        }
        if(mWebViewTitle != null){
            mTitleView.setText(mWebViewTitle);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealWithBackEvent();
            }
        });
        mPageErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry reloads only the original mWebViewUrl, not whichever page the user had
                // navigated to. When the content came from raw data with no URL, a tap leaves the
                // error panel as it is.
                if(!NetStateUtils.isHttpConnected(XinxiliuDetailActivity.this)) {
                    Toast.makeText(XinxiliuDetailActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                } else {
                    if(!TextUtils.isEmpty(mWebViewUrl)) {
                        mWebView.loadUrl(mWebViewUrl);
                        setPageErrorLayoutVisible(false);
                    }
                }
            }
        });

        // The error panel starts hidden. initWebView begins loading, so all the views above must
        // already be found, since its callbacks use them.
        setPageErrorLayoutVisible(false);
        initWebView();
        registerAllReceivers();

    }

    private void addStatisticsEvent(){
        // The statistics event is sent only for the "news" type, compared without regard to case.
        if(!TextUtils.isEmpty(mWebViewType) && "news".equalsIgnoreCase(mWebViewType)){
            Statistics.onEvent(this,"通知栏_进入资讯落地页");
        }
    }

    private void initAdViews() {
        // The ad view is created only once, so repeated calls keep the existing instance.
        if(mAdDetailView == null) {
            mAdDetailView = new NewsFlowAdDetailView(this);
        }
    }

    private void pauseAdViews() {
        if(mAdDetailView != null) {
            mAdDetailView.onPause();
        }
    }

    private boolean isFirst = true;

    /**
     * isFirst tells the ad view whether this is its first resume. It is true only on the first
     * call that reaches mAdDetailView.onResume.
     */
    private void resumeAdViews() {
        if(mAdDetailView != null && mAdLayout != null) {
            // The ad view is attached only when the ad layout is empty. It is removed from any
            // earlier parent first, because addView rejects a view that still has a parent.
            if(mAdLayout.getChildCount() <= 0) {
                ViewGroup viewGroup =(ViewGroup)mAdDetailView.getParent();
                if(viewGroup!=null){
                    viewGroup.removeView(mAdDetailView);
                }
                mAdLayout.addView(mAdDetailView);
            }

            if(mAdDetailView != null ) {
                mAdDetailView.onResume(isFirst);
                isFirst = false;
            }
        }
    }

    private void destroyAdViews() {
        if(mAdDetailView != null) {
            mAdDetailView.destroy();
        }
    }


    private void initWebView(){
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);



        // setDisplayZoomControls exists only from API 11 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        // The type extra chooses the user agent: one specific type gets the ad-request user agent,
        // and every other type, including none, gets WEB_USER_AGENT.
        if(!TextUtils.isEmpty(mWebViewType) && mWebViewType.equals("iflyAd")) {
            mWebView.getSettings().setUserAgentString(AdRequestParams.getUserAgent(this));
        } else {
            mWebView.getSettings().setUserAgentString(WEB_USER_AGENT);
        }

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 默认根据cache-control决定是否从网络上取数据。
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Only URLs ending in ".apk" are handed to DownloadManager. The file name taken from the
        // URL is used as both the name and the package name. Other downloads are ignored, and any
        // exception is only printed.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                if(!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                    try {
                        AppInfoEntity appInfo = new AppInfoEntity();
                        appInfo.setUrl(url);
                        appInfo.setName(FileUtils.getFileNameFromUrl(url));
                        appInfo.setPackageName(FileUtils.getFileNameFromUrl(url));
                        DownloadManager.getInstance().addAppTask(XinxiliuDetailActivity.this, appInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mWebView.setHorizontalScrollBarEnabled(false);
        // The app cache is stored under the application's own cache directory.
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAllowFileAccess(true);
        CookieManager.getInstance().setAcceptCookie(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                LogUtil.logDebug("wb","onReceivedTitle");

                // The ad layout is hidden here until onPageFinished shows it again. The title is
                // replaced only when there is history to go back to, so the first page keeps the
                // title from the Intent.
                mAdLayout.setVisibility(View.INVISIBLE);
                if(view.canGoBack()) {
                    mTitleView.setText(title);
                }

                // The content is hidden for one second and then shown scrolled to the top. This
                // means each new page title starts the reader at the top of the scroll view.
                sv_content.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sv_content.setVisibility(View.VISIBLE);
                        sv_content.scrollTo(0,0);
                    }
                },1000);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.logDebug("wb","onProgressChanged,newProgress:"+newProgress);
                mProgressBar.setProgress(newProgress);

                // Progress 0 marks the start of a new load, so the resource flag and counter start
                // over.
                if(newProgress == 0) {
                    isFirstLoadWebViewResouce = true;
                    loadWebViewResouceCount = 0;
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView,
                                                    String webResourceUrl) {
                LogUtil.logDebug("wb","shouldOverrideUrlLoading");
                boolean result = false;
                // When offline, every navigation is blocked and the error panel is shown. When
                // online, a non-http(s) URL that some installed activity can resolve (a "tel:"
                // link, for example) opens there. Every other URL returns false, so the WebView
                // loads it itself.
                if(!NetStateUtils.isHttpConnected(webView.getContext())) {
                    setPageErrorLayoutVisible(true);
                    result = true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            webResourceUrl));
                    if (isDeepLink(webResourceUrl) && deviceCanHandleIntent(
                            getApplicationContext(), intent)) {
                        startActivity(intent);
                        result = true;
                    }
                }


                return result;
            }


            @Override
            public void onScaleChanged(WebView webView,
                                       float oldScale, float newScale) {
                super.onScaleChanged(webView, oldScale, newScale);
                LogUtil.logDebug("wb","onScaleChanged");
            }

            @Override
            public void onLoadResource(WebView webView,
                                       String webResourceUrl) {
                super.onLoadResource(webView, webResourceUrl);
                LogUtil.logDebug("wb","onLoadResource");
                loadWebViewResouceCount ++;
            }

            @Override
            public void onPageStarted (WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
                LogUtil.logDebug("wb","onPageStarted");
                mCurrentPageUrl = url;

                // Starting at 2 instead of 0 makes the bar show a visible sliver as soon as a page
                // begins.
                setLoadingProgress(2.0f);
                setLoadProgressBarVisible(true);
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.logDebug("wb","onPageFinished");

                // The isFinishing check keeps a late page-finished callback from updating views of
                // an activity that is closing.
                if(!isFinishing()) {
                    setLoadingProgress(100.0f);
                    setLoadProgressBarVisible(false);
                    mAdLayout.setVisibility(View.VISIBLE);
                }

            }


            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description,
                        failingUrl);
                try {

                    // Only a failure of the original URL shows the error panel; failures of
                    // sub-resources or later pages do not. The catch covers a null failingUrl.
                    if(failingUrl.equals(mWebViewUrl)) {
                        setPageErrorLayoutVisible(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of proceeding.
                handler.cancel();
            }
        });
        // A URL takes precedence over raw HTML. The "calendarCallback" JavaScript interface, which
        // exposes isCalendarInstall, is added only in the URL case.
        if(!TextUtils.isEmpty(mWebViewUrl)) {
            mWebView.loadUrl(mWebViewUrl);
            mWebView.addJavascriptInterface(this,"calendarCallback");
        } else if (!TextUtils.isEmpty(mWebViewData)) {
            mWebView.loadDataWithBaseURL(null, mWebViewData, "text/html", "UTF-8", null);
        }
    }

    /**
     * Page script calls this through calendarCallback. It reports whether a fixed package name is
     * installed, and returns false if the check throws.
     */
    @JavascriptInterface
    public boolean isCalendarInstall(){
        boolean result = false;
        try{
            result = SystemUtils.isPackageInstalled(this,"com.calendar2345");
        }catch (Exception e){
            result = false;
        }
        return result;
    }

    /**
     * This runs only on API 17, and only when accessibility is enabled. It calls
     * AccessibilityManager's declared setState(int) through reflection with 0. Any failure, such
     * as a missing method, is swallowed so the screen still opens.
     */
    private void disableAccessibility(Context context) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if(currentapiVersion==17){
            try{
                if(context!=null){
                    final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (manager.isEnabled()) {
                        final Method setStateMethod = manager.getClass().getDeclaredMethod("setState", int.class);
                        setStateMethod.setAccessible(true);
                        setStateMethod.invoke(manager, 0);
                    }
                }
            }catch (Exception e){

            }
        }
    }


    protected void initWebViewData(){
        Intent intent = getIntent();
        mWebViewUrl = intent.getStringExtra(WEB_VIEW_DATA_URL);
        mWebViewType = intent.getStringExtra(WEB_VIEW_DATA_TYPE);
        mWebViewData = intent.getStringExtra(WEB_VIEW_DATA_DATA);
        mWebViewTitle = intent.getStringExtra(WEB_VIEW_DATA_TITLE);
        mWebViewShowShare = intent.getBooleanExtra(WEB_VIEW_DATA_SHARE,false);
        mWebViewBackMain = intent.getBooleanExtra(WEB_VIEW_DATA_BACKMAIN,false);
        mWebViewNotifiId = intent.getIntExtra(WEB_VIEW_DATA_NOTIFIID,-1);
        // The receiver is only created here. registerAllReceivers registers it and onDestroy
        // unregisters it, so this method must run before registerAllReceivers.
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    String action = intent.getAction();
                    if ("clear_webview_activity".equals(action)) {
                        finish();
                    }
                }
            }
        };
    }

    private void registerAllReceivers() {
        // A registration failure is only printed, so the screen still works without the close
        // broadcast.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("clear_webview_activity");
            registerReceiver(mFinishReceiver,filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void unRegisterAllReceivers() {
        try {
            // unregisterReceiver throws for a receiver that was never registered. That case is
            // caught here, for example after a failed registration.
            unregisterReceiver(mFinishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void setLoadingProgress(float progress) {
            mProgressBar.setProgress(progress);
    }

    protected void setLoadProgressBarVisible(boolean show) {
        if(show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The message depends on current connectivity. A connected device gets the unstable-network
     * retry text, and a disconnected one gets the connect-and-retry text.
     */
    protected void setPageErrorLayoutVisible(boolean show) {
        if(show) {

            //获取网络状态信息
            if(NetStateUtils.isHttpConnected(this)){
                mPageErrorMsg.setText("网络不稳定，请点击重试。");
            }else{
                mPageErrorMsg.setText("网络未连接，请连网重试。");
            }

            mPageErrorLayout.setVisibility(View.VISIBLE);
        } else {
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
        resumeAdViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAdViews();
    }

    @Override
    public void onBackPressed() {
        // On API 10 and below, back always closes. Otherwise it first hides a visible error panel,
        // then steps back through WebView history, and only then closes.
        if (Build.VERSION.SDK_INT <= 10) {
            dealWithBackEvent();
        } else {
            if(mPageErrorLayout.getVisibility() == View.VISIBLE) {
                setPageErrorLayoutVisible(false);
            } else {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    dealWithBackEvent();
                }
            }
        }
    }

    /**
     * The back button and the back key both use this, so they close with the same slide-out-bottom
     * transition.
     */
    final void dealWithBackEvent() {
        finish();
        overridePendingTransition(R.anim.keep_position,R.anim.slide_out_bottom);
    }


    // this will return true if the Url is a deep link, and false if
    // just a normal http or https url.
    public static boolean isDeepLink(String url) {
        // Anything that does not start with "http:" or "https:" counts as a deep link. That
        // includes null, which gives true.
        return !isHttpUrl(url);
    }

    public static boolean deviceCanHandleIntent(Context context,
                                                Intent linkedInIntent) {
        // Only a NullPointerException is caught, for example from a null context; that case
        // returns false. An empty query result also means no installed activity can open the link.
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager
                    .queryIntentActivities(linkedInIntent, 0);
            return !list.isEmpty();
        } catch (NullPointerException npe) {
            return false;
        }
    }

    public static boolean isHttpUrl(String url) {
        return null != url
                && (url.startsWith("http:") || url.startsWith("https:"));
    }

    @Override
    protected void onDestroy() {
        unRegisterAllReceivers();

        // The WebView is removed from its parent and stopped before destroy is called. The field
        // is then nulled so code that checks mWebView for null skips it afterwards.
        if(mWebView!=null){
            LinearLayout layout = (LinearLayout)this.findViewById(R.id.ll_webview_parent);
            layout.removeView(mWebView);
            mWebView.setVisibility(View.GONE);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
            System.gc();
        }
        super.onDestroy();

        // The ad view is destroyed last, after super.onDestroy.
        destroyAdViews();
    }

}
