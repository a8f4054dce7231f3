/*
 * Hosts the app's Cordova web view and decides, at start-up, whether to run a stored fingerprint
 * login, a gesture login screen, or go straight to the page. onCreate reads the two login flags
 * and then calls initData, which starts Cordova and calls dealFastLogin; each login path ends in
 * initView. initView binds the layout and shows either an ad page or, through doNoAdsAction, the
 * login page configured by loadWab. The web clients installed by loadWab drive the status-bar
 * placeholder, the shared loading dialog and the file chooser. mUploadCallbackAboveL holds a
 * pending page upload across showFucStyle, the permission callback and onActivityResult until one
 * of them delivers a value.
 */
package com.talvenix.mss.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.talvenix.mss.R;
import com.talvenix.mss.ShareActivity;
import com.talvenix.mss.base.AppLoginDataBean;
import com.talvenix.mss.base.GeneralDataBean;
import com.talvenix.mss.base.MyPermission;
import com.talvenix.mss.bean.AdBean;
import com.talvenix.mss.event.FreshEvent;
import com.google.gson.Gson;
import com.talvenix.mss.platform.plugin.fingerprint.FingerprintPlugin;
import com.talvenix.mss.platform.plugin.fingerprint.FringerPrintResult;
import com.talvenix.mss.platform.plugin.gesture.ActivityGestureLoginForRaw;
import com.talvenix.mss.utils.LoadingDialog;
import com.talvenix.mss.utils.NetworkStatusUtil;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.StatusBarUtil;
import com.talvenix.mss.utils.SystemUtil;
import com.talvenix.mss.utils.UrlConstants;
import com.talvenix.mss.utils.Utils;
import com.talvenix.mss.volleyUtils.VolleyAsyncHttpCallBack;
import com.talvenix.mss.volleyUtils.VolleyNetworkUtil;
import com.hhmedic.android.sdk.HHDoctor;
import com.hhmedic.android.sdk.config.HHSDKOptions;
import com.sensetime.liveness.motion.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements View.OnClickListener, MyPermission {

    /**
     * Request codes. The first two name chooser results, and FILECHOOSER_RESULTCODE is the request
     * code given to every chooser intent started below.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    public static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Passed to requestPermission and matched in onRequestPermissionsResult to resume the camera
     * or album flow the user picked.
     */
    public static final int ACCESS_CAMERA_CODE = 5001;
    public static final int ACCESS_ALBUM_CODE = 6001;
    /**
     * Full-screen overlay shown on load errors or lost connectivity; only the refresh button hides
     * it again.
     */
    private RelativeLayout rlNetworkError;
    private Button btnSettingNetWork;
    PopupWindow mPopupWindow;
    private RelativeLayout layoutTop;
    private RelativeLayout layoutBack;
    private TextView tvAdName;
    private SystemWebView mWebView;
    /**
     * Single-Uri upload callback; it is only read and cleared here, with Uri values from the photo
     * and chooser results.
     */
    private ValueCallback mUploadMessage;
    private Button btnRefresh;
    /**
     * Multi-Uri callback from onShowFileChooser. Each path hands it one value, possibly null, and
     * then nulls it so a later result cannot deliver twice.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Loading dialog shared by page-progress updates and downloadManul; null means none is
     * showing, and both callers create it lazily.
     */
    private LoadingDialog dialog = null;
    private String titleStr;
    /**
     * Time of the last back press that showed the exit toast, compared against a 2000 ms window in
     * exit.
     */
    private long exitTime = 0;
    /**
     * Set when a page finishes loading and cleared by exitView before it calls goBack.
     */
    private boolean isBack = false;
    private File outputImagepath;
    /**
     * True once the user picks an item in the upload dialog, so the dismiss listener knows not to
     * cancel the pending callback.
     */
    private boolean isClick = false;
    /**
     * Content URI the camera writes to; it is returned to the page when the TAKE_PHOTO result
     * arrives, since the camera's own result intent is not read.
     */
    private Uri cameraImageUri;
    /**
     * Request code for the camera intent, distinct from the chooser and gesture codes so
     * onActivityResult can route on it.
     */
    private int TAKE_PHOTO = 1555;
    /**
     * The request code for the gesture login screen. Any result coming back under this code leads
     * to initView, whatever the result code.
     */
    private static final int GESTURE_LOGIN_REQUEST = 13661;
    public static final int GESTURE_LOGIN_RESULT = 13662;
    private View mView;
    /**
     * Starts at 1 and is raised on each failed fingerprint check. The first failure makes it 2, so
     * the `< 2` retry branch is skipped and control falls through to gesture login or initView.
     */
    private int fingerVerifyCount = 1;
    private int gestureVerifyCount = 1;
    /**
     * Login flags read from preferences in onCreate; the value "1" selects that login path in
     * dealFastLogin.
     */
    private String fingerFlag = "";
    private String gestureFlag = "";
    private View mStateBar;
    /**
     * True until the first page reaches 100%, so only the first loading dialog gets the image
     * background.
     */
    private boolean isFirstShow = true;
    private ImageView ivAdImg;
    /**
     * Registered in setBroadcast and unregistered in onDestroy; an inner class so it can reach
     * rlNetworkError.
     */
    public NetBroadcastReceiver networkReceiver = new NetBroadcastReceiver();
    private Handler handler = new Handler();
    /**
     * Seconds counted by loadingRunnable during the first load; 15 ticks trigger the weak-signal
     * toast.
     */
    private int loadingCount = 0;
    /**
     * Set by loadWab and cleared by the watchdog timing out; the 100% progress branch removes the
     * watchdog only while it is true.
     */
    private boolean isFirstLoading = false;
    /**
     * Request body for the ad query; initView puts type "3" into it before doNoAdsAction posts it.
     */
    final JSONObject adJson = new JSONObject();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's privacy-gated initialisation runs before any window or web setup in
        // this activity.
        MainApplication mainApplication = (MainApplication) MainApplication.getMyApplicationContext();
        mainApplication.initBehindPrivacy();
        // Lets content draw under a transparent status and navigation bar with dark status icons;
        // the state_bar view later fills that gap on pages that need it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The layout must be set before initData, because Cordova's init calls makeWebView, which
        // looks up R.id.webView in it.
        setContentView(R.layout.activity_main);
        // Both flags are read before initData because dealFastLogin, reached from it, branches on
        // them.
        fingerFlag = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_flag");
        Log.e("fingerFlag","是否开启" + fingerFlag);
        gestureFlag = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_flag");
        // Created before initData so getRxPermissions already returns it while the first page
        // loads.
        rxPermissions = new RxPermissions(this);
        initData();
        initDoctor();
    }

    /**
     * Fetches a product id and, when the JSON reply has sdkProductId, starts the HHDoctor SDK with
     * it. A reply without that key, bad JSON or a failed request leaves the SDK uninitialised and
     * is only logged.
     */
    private void initDoctor(){
        VolleyAsyncHttpCallBack callBack = new VolleyAsyncHttpCallBack() {
            @Override
            public void onSuccess(String url, String response) {
                try {
                    JSONObject resultObject = new JSONObject(response);
                    if (resultObject.has("sdkProductId")) {
                        Log.d(TAG, "Success PRODUCTID: " + response);
                        String productId = resultObject.getString("sdkProductId");
                        HHSDKOptions options = new HHSDKOptions(productId);
                        // Fixed SDK options: dev off, invite shown during video, background volume
                        // 60.
                        options.dev = false;
                        options.showInviteInVideo = true;
                        options.bgVolume = 60;
                        HHDoctor.init(MainActivity.this.getApplicationContext(), options);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String url, String response) {
                Log.d(TAG, "Fail PRODUCTID: " + response);
            }
        };
        VolleyNetworkUtil networkUtil = new VolleyNetworkUtil(callBack, UrlConstants.GET_PRODUCTID,null,new JSONObject(),1,this);
        // Runs asynchronously; the callback above does all the work.
        networkUtil.postDesDecode();
    }

    /**
     * appView is null until Cordova's init has run, so the check keeps init to one call per
     * activity instance.
     */
    private void initData(){
        if (appView == null) {
            init();
        }
        SPUtil spUtil = new SPUtil(this,"cache");
        // Any token held in the "cache" preferences is blanked before a fast login, so the login
        // paths start without it.
        spUtil.putString("token", "");
        dealFastLogin();
    }

    /**
     * Registers networkReceiver for wifi and connectivity changes, although NetBroadcastReceiver
     * acts only on CONNECTIVITY_ACTION.
     */
    private void setBroadcast(){
        //动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//监听wifi是开关变化的状态
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//监听wifi连接状态广播,是否连接了一个有效路由
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Binds views, registers the network receiver and loads the first page. It is declared to
     * throw because adJson.put can throw JSONException.
     */
    private void initView() throws Exception{
        mWebView = (SystemWebView) findViewById(R.id.webView);
        mStateBar = findViewById(R.id.state_bar);
        rlNetworkError = (RelativeLayout) findViewById(R.id.rl_network_error);
        btnSettingNetWork = (Button) findViewById(R.id.btn_setting_network);
        ivAdImg = (ImageView)findViewById(R.id.iv_ad_img);
        layoutTop = (RelativeLayout)findViewById(R.id.layout_top);
        tvAdName = (TextView)findViewById(R.id.tv_ad_name);
        layoutBack = (RelativeLayout)findViewById(R.id.layout_back);
        // The ad header is hidden by default and shown only when an ad URL was passed in.
        layoutTop.setVisibility(View.GONE);
        setBroadcast();
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        //点击屏幕刷新
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden only when the network is up, but the reload runs either
                // way, so a failed reload can show it again through onReceivedError.
                if (Utils.networkIsAvailable(MainActivity.this)){
                    rlNetworkError.setVisibility(View.GONE);
                }
                mWebView.reload();
            }
        });

        btnSettingNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings screen so the user can turn networking on.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });

        adJson.put("type","3");
        // With an ad_url extra, the ad page loads first under a blue header with a back button.
        // Leaving it clears history, loads the login page through doNoAdsAction and reloads 500 ms
        // later. Without the extra, the login page loads at once.
        final String ad_url = getIntent().getStringExtra("ad_url");
        final String ad_name = getIntent().getStringExtra("ad_name");
        if (!TextUtils.isEmpty(ad_url)){
            layoutTop.setVisibility(View.VISIBLE);
            tvAdName.setText(ad_name);
            mWebView.loadUrl(ad_url);
            // "#ff4298E6" is in #AARRGGBB form, which Color.parseColor accepts.
            setStateBarColor("#ff4298E6",true);
            layoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutTop.setVisibility(View.GONE);
                    if (mWebView != null) {
                        mWebView.clearHistory();
                        doNoAdsAction(adJson);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.reload();
                            }
                        }, 500);
                    }
                }
            });
        }else {
            doNoAdsAction(adJson);
        }
    }

    /**
     * Delivered on the main thread once doNoAdsAction has registered this activity with EventBus.
     * page_flag 1 returns to the login page; 2 reloads the current page; any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FreshEvent freshEvent) {
        int page_flag = freshEvent.getPage_flag();
        if (page_flag == 1) {
            if (mWebView != null) {
                mWebView.clearHistory();
                mWebView.loadUrl(UrlConstants.Login);
                // The reload runs 500 ms after loadUrl, as in the ad back button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.reload();
                    }
                }, 500);
            }
        } else if (page_flag == 2) {
            if (mWebView != null) {
                mWebView.clearHistory();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.reload();
                    }
                }, 500);
            }
        }
    }

    /**
     * Makes the status bar opaque in the given colour. It clears the translucent flag, asks the
     * window to draw bar backgrounds, resets the system UI flags to visible (dropping the
     * light-status flag set in onCreate), and stops the first content child from fitting system
     * windows.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        //取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(statusColor);
        //设置系统状态栏处于可见状态
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        //让view不根据系统窗口来调整自己的布局
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        // The first child of the content frame is the layout root; it is only adjusted when
        // present.
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    /**
     * Registers with EventBus, configures the web view and loads the login page, then requests ad
     * data on a worker thread. On code "00", a non-empty list loads its first image into ivAdImg
     * and caches the raw response under "ad_data". An empty list stores "" instead, and a failed
     * request leaves the cache as it was.
     */
    private void doNoAdsAction(JSONObject adJson){
        EventBus.getDefault().register(this);
        loadWab(mWebView, UrlConstants.Login);
        new Thread(new Runnable() {
            @Override
            public void run() {
                VolleyAsyncHttpCallBack callBack = new VolleyAsyncHttpCallBack() {
                    @Override
                    public void onSuccess(String url, String response) {
                        SPUtil spUtil = new SPUtil(MainActivity.this,"cache");
                        AdBean adBean = new Gson().fromJson(response, AdBean.class);
                        if (TextUtils.equals(adBean.getCode(),"00")) {
                            List<AdBean.DataBean> list = adBean.getData();
                            // getData is assumed non-null here whenever the code is "00".
                            if (list.size() > 0) {
                                Utils.loadImg(MainActivity.this, ivAdImg, list.get(0).getImagePath());
                                spUtil.putString("ad_data",response);
                            } else {
                                spUtil.putString("ad_data","");
                            }
                        }
                    }

                    @Override
                    public void onFail(String url, String response) {

                    }
                };
                VolleyNetworkUtil networkUtil = new VolleyNetworkUtil(callBack, UrlConstants.BASEIMAGE_URL,null,adJson,1,MainActivity.this);
                networkUtil.postByJSONObject2();
            }
        }).start();
    }

    /**
     * Undoes the receiver, EventBus and disposable set-up; the receiver and EventBus registrations
     * are made in initView and doNoAdsAction.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
        compositeDisposable.dispose();
    }

    /**
     * Watchdog for the first load. loadWab posts it once, and each run adds one and re-posts
     * itself a second later. Runs 1 to 14 reschedule; on run 15, roughly 15 s in, it stops and
     * shows the weak-signal toast. Reaching 100% progress first removes it.
     */
    private Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingCount++;
            if (loadingCount >= 15) {
                loadingCount = 0;
                handler.removeCallbacks(this);
                isFirstLoading = false;
                Toast.makeText(MainActivity.this, "当前网络信号较弱", Toast.LENGTH_LONG).show();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Whether the status-bar placeholder is hidden; it lets onProgressChanged change the bar only
     * when a page moves between the two groups.
     */
    private boolean isImmersed = false;

    /**
     * Sets up the web view, loads urlString, starts the load watchdog, then installs the URL
     * router, the progress/title/file-chooser client and the "Liveness" JS bridge.
     */
    private void loadWab(WebView webView, String urlString){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(false);
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);//关键点
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // Pages are always fetched from the network, never from the web cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //设置缓存
        webView.loadUrl(urlString);
        isFirstLoading = true;
        handler.post(loadingRunnable);

        // The subclass keeps Cordova's engine client, overriding only the two methods below.
        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload){
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Activity ctx = MainActivity.this;
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(ctx).setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        ctx.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });

        webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) appView.getEngine()) {

            // 为标题栏赋值
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleStr = title;
                myHandler.sendEmptyMessage(0);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The base URL itself, or the base URL followed by ?source=1 or one of the four
                // ?tab= values, counts as a home page and hides the placeholder so the page draws
                // under the status bar. Any other URL gets a white bar with dark icons.
                String url = view.getUrl();
                if (url.equals(UrlConstants.baseUrl) || url.contains(UrlConstants.baseUrl + "?source=1") || url.contains(UrlConstants.baseUrl + "?tab=home") || url.contains(UrlConstants.baseUrl + "?tab=service")
                        || url.contains(UrlConstants.baseUrl + "?tab=health") || url.contains(UrlConstants.baseUrl + "?tab=mine")) {
                    if (!isImmersed) {
                        isImmersed = true;
                        setStateBarGone();
                    }
                } else {
                    if (isImmersed) {
                        isImmersed = false;
                        setStateBarColor("#FFFFFF", true);
                    }
                }
                super.onProgressChanged(view, newProgress);
                // At 100% the watchdog stops (if still armed), the image background is switched
                // off for later loads and the dialog is dropped. Below 100% the dialog is created
                // if needed and shows the percentage, e.g. "拼命加载中42%".
                if (newProgress == 100) {
                    if (isFirstLoading) {
                        handler.removeCallbacks(loadingRunnable);
                    }
                    isFirstShow = false;
                    isBack = true;
                    if (dialog != null){
                        dialog.setRlRootHasImgBg(false);
                        dialog.dismiss();
                        dialog = null;
                    }
                } else {
                    if (dialog == null) {
                        dialog = LoadingDialog.createDialog(MainActivity.this);
                        if (isFirstShow) {
                            dialog.setRlRootHasImgBg(true);
                        } else {
                            dialog.setRlRootHasImgBg(false);
                        }
                    }
                    dialog.setMessage("拼命加载中" + newProgress + "%");
                    if (!dialog.isShowing()){
                        dialog.show();
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is held until a result path delivers it. Returning true tells
                // WebView the chooser is handled here. The capture flag decides which choices
                // showFucStyle offers.
                mUploadCallbackAboveL = filePathCallback;
                showFucStyle(5, fileChooserParams.isCaptureEnabled());
                return true;
            }

        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // Exposes this activity to page scripts as "Liveness"; only @JavascriptInterface methods
        // are reachable, and downloadManul is the one shown.
        webView.addJavascriptInterface(this, "Liveness");

    }

    /**
     * what 0, sent on each title change, does nothing; what 1 reloads the web view.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    mWebView.reload();
                    break;
            }
        }
    };

    /**
     * Shows the upload choice dialog. With hasCamera true only the photo item exists, so index 1
     * cannot be picked. apiLevel_ 4 opens a chooser for any file type. apiLevel_ 5 opens a
     * multi-select image picker on Android M+ once read-storage permission is granted, and a
     * chooser for any type on older versions.
     */
    private void showFucStyle(final int apiLevel_, final boolean hasCamera) {
        Log.d(TAG, "showFucStyle: " + apiLevel_);
        isClick = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items;
        if (hasCamera) {
            items = new String[]{"拍照"};
        } else {
            items = new String[]{"拍照", "从相册选择"};
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before the dialog dismisses, so the dismiss listener sees the pick and
                // leaves the callback for the later result.
                isClick = true;
                switch (which) {
                    case 0: //拍照
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On M and above, a missing camera permission defers take_photo to
                            // onRequestPermissionsResult under ACCESS_CAMERA_CODE.
                            if (!hasPermission(Manifest.permission.CAMERA)) {
                                requestPermission(ACCESS_CAMERA_CODE, Manifest.permission.CAMERA);
                            } else {
                                take_photo();
                            }
                        } else {
                            take_photo();
                        }
                        break;
                    case 1: //从相册选
                        if (apiLevel_ == 4) {

                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("*/*");
                            startActivityForResult(
                                    Intent.createChooser(i, "File Chooser"),
                                    FILECHOOSER_RESULTCODE);

                        } else if (apiLevel_ == 5) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    requestPermission(MainActivity.ACCESS_ALBUM_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
                                } else {
                                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                    i.addCategory(Intent.CATEGORY_OPENABLE);
                                    i.setType("image/*");
                                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    startActivityForResult(
                                            Intent.createChooser(i, "File Browser"),
                                            FILECHOOSER_RESULTCODE);
                                }
                            } else {
                                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                i.addCategory(Intent.CATEGORY_OPENABLE);
                                i.setType("*/*");
                                startActivityForResult(
                                        Intent.createChooser(i, "File Browser"),
                                        FILECHOOSER_RESULTCODE);
                            }
                        }
                        break;
                }
            }
        });

        // Back, an outside tap, or any dismiss without a pick sends null to the page and clears
        // the callback. isClick is reset afterwards, so a later permission denial also reads it as
        // false.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isClick) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                isClick = false;
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * 判断是否有权限
     *
     * @param permissions 权限名称
     * @return true 已拥有权限
     */
    public boolean hasPermission(String... permissions) {
        // Returns false at the first permission not granted; with no arguments it returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求必要权限
     *
     * @param requestCode 请求码
     * @param permissions 请求权限名称
     */
    public void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ACCESS_CAMERA_CODE://拍照所需相机权限
                // A grant resumes the photo. A denial sends null to the page: by now the dialog's
                // dismiss listener has reset isClick to false, so the check passes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    take_photo();
                } else {
                    Toast.makeText(this, "您没有授予相机和存储权限！", Toast.LENGTH_SHORT).show();
                    if (!isClick) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                }
                break;
            case ACCESS_ALBUM_CODE://获取相册权限
                // A grant opens a single-select chooser for any file type, unlike the image-only
                // multi-select used when permission was already held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(
                            Intent.createChooser(i, "File Browser"),
                            FILECHOOSER_RESULTCODE);
                } else {
                    Toast.makeText(this, "您没有授予访问相册权限！", Toast.LENGTH_SHORT).show();
                    if (!isClick) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                }
                break;
        }
    }

    /**
     * Starts the camera only when an app can handle the capture intent and a temp file could be
     * made. The photo goes to that file through a FileProvider URI with authority packageName +
     * ".activity.FileProvider", which is kept in cameraImageUri for the result.
     */
    public void take_photo() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (i.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                cameraImageUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".activity.FileProvider", photoFile);
                i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(i, TAKE_PHOTO);
            }
        }
    }

    /**
     * Creates an empty file in the app-specific Pictures directory named "JPEG_" plus the
     * yyyyMMdd_HHmmss time, "_", a random part from createTempFile, and ".jpg". It returns null on
     * IOException.
     */
    private File createImageFile() {//调用创建文件的方法
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String imageName = "JPEG_" + dateformat.format(new Date()) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            return File.createTempFile(
                    imageName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    public static boolean hasSdcard() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    //android 5.0及以上版本需要重写的回调方法
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Turns a chooser or camera result into the Uri array for the page and always clears the
        // callback once it is non-null.
        if (mUploadCallbackAboveL == null) return;
        if (requestCode == FILECHOOSER_RESULTCODE && resultCode == RESULT_OK) {

            Uri[] results = null;
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select results come in ClipData, one Uri per item. If a data string is
                // also present it replaces them with a single Uri, e.g. three clip items and no
                // data string give three Uris. A cancelled chooser or a null intent gives null.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;

        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {

            // The camera result intent is not read; the URI saved in take_photo is what the page
            // receives.
            if (cameraImageUri != null) {
                Uri[] result = {cameraImageUri};
                mUploadCallbackAboveL.onReceiveValue(result);
                mUploadCallbackAboveL = null;
            } else {
                Toast.makeText(this, "照片不存在!", Toast.LENGTH_SHORT).show();
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    @Override
    protected CordovaWebView makeWebView() {
        SystemWebView webView = (SystemWebView) findViewById(R.id.webView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }

    @Override
    protected void createViews() {
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }

    /**
     * Disposed in onDestroy; the RxPermissions instance is exposed through the MyPermission
     * interface.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private RxPermissions rxPermissions;

    @Override
    public RxPermissions getRxPermissions() {
        return rxPermissions;
    }

    @JavascriptInterface
    public void downloadManul(String url) {
        // The page calls this on its bridge thread, so the work starts on the UI thread, and only
        // a page of the app's own server may start a download.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page URL must begin with MainUrl followed by "/". A page at MainUrl plus
                // "/pay" passes; MainUrl alone, or MainUrl directly followed by other characters,
                // does not.
                String page = mWebView.getUrl();
                if (page == null || !page.startsWith(UrlConstants.MainUrl + "/")) {
                    return;
                }
                if (dialog == null) {
                    dialog = LoadingDialog.createDialog(MainActivity.this);
                }
                dialog.setMessage("文件下载中");
                if (!dialog.isShowing()){
                    dialog.show();
                }

                // A new client per call; the request is enqueued, so the callbacks below run off
                // the main thread.
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                Toast.makeText(MainActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // Copies the body in 128-byte chunks to hkinfo.pdf at the external storage
                        // root, creating parent directories and overwriting any earlier file.
                        InputStream is = response.body().byteStream();
                        byte[] buf = new byte[128];
                        int length;
                        File file = new File(Environment.getExternalStorageDirectory().getPath(), "hkinfo.pdf");
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        while ((length = is.read(buf)) != -1) {
                            fos.write(buf, 0, length);
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Opens the saved file in whatever app handles application/pdf, using a
                        // URI from getUri.
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        String type = "application/pdf";
                        Uri uri = getUri(intent, file);
                        intent.setDataAndType(uri, type);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * From Android N on, the file is shared as a FileProvider content URI with a read grant on the
     * intent; before N, a plain file URI is used.
     */
    private Uri getUri(Intent intent, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.talvenix.mss.activity.FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 102 is ignored entirely. Chooser results go to onActivityResultAboveL when
        // the multi-Uri callback is pending. Successful photos do the same. A photo with a non-OK
        // result falls into the last branch, where the pending callback gets null.
        Log.d(TAG, "onActivityResult数据返回: " + resultCode + "~~" + requestCode);
        if (requestCode != 102) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
                // Computed for the single-Uri callback: null on cancel or a missing intent,
                // otherwise the returned data Uri.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK)//处理拍照回调
            {
                //这里是照相机返回数据
                if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (mUploadMessage != null) {
                    Uri[] localUri = new Uri[1];
                    localUri[0] = Uri.fromFile(new File(outputImagepath.getAbsolutePath()));
                    mUploadMessage.onReceiveValue(localUri);
                    mUploadMessage = null;
                } else {
                    mUploadMessage = null;
                }
            } else {
                try {
                    // Whatever the gesture screen returns, the page is set up next, so a failed or
                    // cancelled gesture still reaches the login page. If initView throws, the
                    // method returns before the pending callbacks below.
                    if (requestCode == GESTURE_LOGIN_REQUEST && resultCode == GESTURE_LOGIN_RESULT) {
                        initView();
                        return;
                    } else if (requestCode == GESTURE_LOGIN_REQUEST) {

                        initView();
                        return;
                    }

                } catch (Exception e) {
                    return;
                }
                // Any other request code cancels both pending callbacks so the page does not wait
                // on them.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back once in web history only while isBack is set, and clears it so a second call does
     * nothing until the next full load.
     */
    private void exitView() {
        if (isBack) {
            isBack = false;
            mWebView.goBack();
        }
    }

    /**
     * The first press shows a toast and stamps the time. A second press within 2000 ms finishes
     * the activity; e.g. presses 1500 ms apart exit, while 2500 ms apart shows the toast again.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Fingerprint login takes priority; gesture login is tried only when the fingerprint flag is
     * not "1", and with neither the page loads directly. An exception from initView is swallowed.
     */
    private void dealFastLogin(){
        if (TextUtils.equals(fingerFlag,"1")) {
            fingerLogin();
        }else if (TextUtils.equals(gestureFlag,"1")){
            gestureLogin();
        }else {
            try {
                initView();
            } catch (Exception e){

            }
        }
    }

    /**
     * Checks fingerprint support and, on success, logs in with stored credentials before loading
     * the page. Any other outcome retries or falls back as traced at fingerVerifyCount.
     */
    private void fingerLogin(){
        FingerprintPlugin.checkFingerprintSupport(this, new FringerPrintResult() {
            @Override
            public void fringerResult(ResponseStatusEnum result, String message) {
                if (result == ResponseStatusEnum.RESPONSE_SUCCESS) {
                    // The licence number and client id come from the fingerprint keys. The
                    // password is read from preferences under the key named by the stored gesture
                    // account.
                    String custNum = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_account");
                    final String clientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_clientId");
                    String account = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_account");
                    String password = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),account);
                    // A local dialog, separate from the shared dialog field, covers only this
                    // login request.
                    final LoadingDialog dialog = LoadingDialog.createDialog(MainActivity.this);
                    dialog.setRlRootHasImgBg(false);
                    dialog.setMessage("拼命加载中");
                    dialog.show();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("licenceNo", custNum);
                        jsonObject.put("clientId", clientId);
                        jsonObject.put("type", 1);
                        jsonObject.put("password", password);
                        jsonObject.put("source", 1);
                        jsonObject.put("loginType",4);
                        jsonObject.put("name","");
                        VolleyAsyncHttpCallBack callBack = new VolleyAsyncHttpCallBack() {

                            @Override
                            public void onSuccess(String url, String response) {
                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                // A successful login stores client id, token, client number, the
                                // is_eject value and the whole response in preferences, then
                                // builds the page.
                                if (TextUtils.equals(url, UrlConstants.APP_LOGIN)) {
                                    AppLoginDataBean appLoginDataBean = new Gson().fromJson(response, AppLoginDataBean.class);
                                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"login_clientId", appLoginDataBean.getClientId());
                                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"token", appLoginDataBean.getToken());
                                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"client_num", appLoginDataBean.getClientNo());
                                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"is_eject", appLoginDataBean.getIsEject());
                                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),"login_all_data",response);
                                    try{
                                        initView();
                                    } catch (Exception e){

                                    }
                                }
                            }

                            @Override
                            public void onFail(String url, String response) {
                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                if (TextUtils.equals(url,UrlConstants.APP_LOGIN) && !TextUtils.isEmpty(response)) {
                                    GeneralDataBean baseDataBean = new Gson().fromJson(response,GeneralDataBean.class);
                                    // Codes 06 to 10 turn off both fast-login flags; any other
                                    // failure code turns off only the gesture flag. Either way the
                                    // server message is shown and the page is built.
                                    if (TextUtils.equals(baseDataBean.getCode(),"08") || TextUtils.equals(baseDataBean.getCode(),"09") || TextUtils.equals(baseDataBean.getCode(),"06") || TextUtils.equals(baseDataBean.getCode(),"07") || TextUtils.equals(baseDataBean.getCode(),"10")) {
                                        SharePreferenceHelper.saveString(MainActivity.this, "gesture_flag", "0");
                                        SharePreferenceHelper.saveString(MainActivity.this, "fingerprint_flag", "0");
                                        try{
                                            initView();
                                        } catch (Exception e){

                                        }
                                    }else {
                                        SharePreferenceHelper.saveString(MainActivity.this, "gesture_flag", "0");
                                    }
                                    ToastUtil.show(MainActivity.this,baseDataBean.getMsg());
                                    try{
                                        initView();
                                    } catch (Exception e){

                                    }
                                }
                            }
                        };
                        VolleyNetworkUtil networkUtil = new VolleyNetworkUtil(callBack, UrlConstants.APP_LOGIN,null,jsonObject,1,MainActivity.this);
                        networkUtil.postDesDecode();
                    } catch (JSONException e) {

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The increment happens before the `< 2` check, so with the field starting at
                    // 1 the check is already false on the first failure.
                    fingerVerifyCount++;
                    if (fingerVerifyCount < 2){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fingerLogin();
                            }
                        },100);
                    }else {
                        // Falls back to gesture login when enabled, otherwise straight to the
                        // page.
                        if (TextUtils.equals(gestureFlag,"1")){
                            gestureLogin();
                        }else {
                            try {
                                initView();
                            } catch (Exception e){

                            }
                        }
                    }
                }
            }

            // These overrides add nothing to the base FringerPrintResult handling.
            @Override
            public void fingerSuccess(ResponseStatusEnum result, Map map) {
                super.fingerSuccess(result, map);

            }

            @Override
            public void fingerDefeated(ResponseStatusEnum result, String message) {
                super.fingerDefeated(result, message);
            }

            @Override
            public void fingerNo(ResponseStatusEnum result, String message) {
                super.fingerNo(result, message);
            }
        });
    }

    /**
     * The result comes back through onActivityResult under GESTURE_LOGIN_REQUEST, which calls
     * initView.
     */
    private void gestureLogin(){
        Intent intent = new Intent(this, ActivityGestureLoginForRaw.class);
        startActivityForResult(intent, GESTURE_LOGIN_REQUEST);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        String errorUrl = preferences.getString("errorUrl", null);
        if (errorUrl != null && !(failingUrl.equals(errorUrl)) && appView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlNetworkError.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlNetworkError.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds a full-width bottom dialog 120 dp high from popwindow_share. Each of its two items
     * dismisses the dialog and opens ShareActivity with the same title, description and link; they
     * differ only in the "type" extra, 0 or 1.
     */
    public void initPopWindow() {
        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        mView = LayoutInflater.from(this).inflate(R.layout.popwindow_share, null);
        LinearLayout layoutFriend = (LinearLayout) mView.findViewById(R.id.layout_friend);
        LinearLayout layoutTimeline = (LinearLayout) mView.findViewById(R.id.layout_timeline);
        layoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, ShareActivity.class);
                intent.putExtra("title_text", "全球e家,您的贴心保单管家");
                intent.putExtra("web_desc", "保单进度 一手掌握\n" +
                        "小额理赔 极速便捷\n" +
                        "智能客服 随时响应");
                intent.putExtra("web_url", "https://app-download.example/share");
                intent.putExtra("img_url", "");
                intent.putExtra("type", 0);
                intent.putExtra("share_type", 2);
                startActivity(intent);
            }
        });
        layoutTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, ShareActivity.class);
                intent.putExtra("title_text", "全球e家,您的贴心保单管家");
                intent.putExtra("web_desc", "保单进度 一手掌握\n" +
                        "小额理赔 极速便捷\n" +
                        "智能客服 随时响应");
                intent.putExtra("web_url", "https://app-download.example/share");
                intent.putExtra("img_url", "");
                intent.putExtra("type", 1);
                intent.putExtra("share_type", 2);
                startActivity(intent);
            }
        });
        dialog.setContentView(mView);
        //让对话框宽度充满屏幕
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) Utils.dp2px(this,120);
        dialog.getWindow().setAttributes(params);
        //把对话框放在底部
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Hides the placeholder so content from the home pages draws under the transparent status bar.
     */
    public void setStateBarGone(){
        mStateBar.setVisibility(View.GONE);
    }

    /**
     * Sizes the placeholder to the status bar height in pixels, shows it and fills it with the
     * colour. Color.parseColor accepts forms like "#FFFFFF" and throws IllegalArgumentException on
     * a malformed string. isDarkTheme is passed to StatusBarUtil for the icon mode.
     */
    public void setStateBarColor(String color,boolean isDarkTheme){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mStateBar.getLayoutParams();
        params.height = SystemUtil.getStatusBarHeightNewByPX(this);
        mStateBar.setLayoutParams(params);
        mStateBar.setVisibility(View.VISIBLE);
        mStateBar.setBackgroundColor(Color.parseColor(color));
        StatusBarUtil.setFlymeStatusBarTextMode(this,isDarkTheme);
    }

    /**
     * Only a connectivity change to a disconnected state shows the overlay; reconnecting does not
     * hide it, which is left to the refresh button.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (!NetworkStatusUtil.isNetworkConnected(context)) {
                    rlNetworkError.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
