/*
 * Drives MainActivity under Robolectric and checks it from outside: the URL its web view loads,
 * the views it shows, the activities it starts and the requests it sends to Backend. Each test
 * starts a new activity with start and feeds it events as the WebView, the system or the page
 * would. It then idles the main looper or awaits the result, because downloads and logins answer
 * on other threads. Quick-login tests seed shared preferences before start, then decrypt the login
 * request body with DESUtil to check what the app sent.
 */
package com.talvenix.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hhmedic.android.sdk.HHDoctor;
import com.talvenix.mss.activity.MainActivity;
import com.talvenix.mss.event.FreshEvent;
import com.talvenix.mss.platform.plugin.gesture.ActivityGestureLoginForRaw;
import com.talvenix.mss.platform.plugin.gesture.GestureUtil;
import com.talvenix.mss.utils.DESUtil;
import com.talvenix.mss.utils.LoadingDialog;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.UrlConstants;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * MainActivity, the Cordova web container.
 */
public class MainActivityTest extends AppTestCase {
    /**
     * Plug-in service names, each of which must resolve to a plug-in in the web view's
     * PluginManager.
     */
    private static final String[] SERVICES = {"AppInfo", "AppStyleConfig", "AppTool", "CacheUtil", "DeviceInfo",
            "Fingerprint", "GesturePassword", "HHDoctorPlugin", "ImageUtilsModule", "Liveness", "LoginCheckPlugin",
            "Share", "WeChatLogin"};
    /**
     * Login answer served DES-encrypted through answerDes. Code "00" carries the clientId, token
     * and clientNo that the quick-login tests later read back from shared preferences.
     */
    private static final String LOGIN_DATA = "{\"code\":\"00\",\"data\":{\"clientId\":\"c9\",\"token\":\"dG9r/ZW4tQg==\",\"clientNo\":\"n9\",\"isEject\":\"0\"}}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start, post-create and resume and makes the window visible; a null intent
     * starts the activity with no extras, as a normal launch does.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The Cordova web view from the layout; its shadow records the loaded URL, reloads, clients
     * and JavaScript interfaces.
     */
    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * A plain start loads UrlConstants.Login, registers every plug-in in SERVICES and creates the
     * RxPermissions helper.
     */
    @Test
    public void loadsTheLoginPageWithEveryPlugin() throws Exception {
        MainActivity activity = start(null);
        assertEquals(UrlConstants.Login, shadowOf(webView(activity)).getLastLoadedUrl());
        for (String service : SERVICES) {
            assertNotNull(service, pluginManager(activity).getPlugin(service));
        }
        assertNotNull(activity.getRxPermissions());
    }

    @Test
    public void progressShowsTheLoadingDialogAndHomeTabsAreImmersed() {
        MainActivity activity = start(null);
        WebView webView = webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // At 40 the static LoadingDialog.dialog must be showing, with the percentage in its text.
        chrome.onProgressChanged(webView, 40);
        LoadingDialog loading = LoadingDialog.dialog;
        assertTrue(loading.isShowing());
        assertEquals("拼命加载中40%", ((TextView) loading.findViewById(R.id.loading_dialog_tv)).getText().toString());
        loading.show();
        // At 100 the dialog must be dismissed and the static reference cleared.
        chrome.onProgressChanged(webView, 100);
        assertNull(LoadingDialog.dialog);
        assertFalse(loading.isShowing());

        View stateBar = activity.findViewById(R.id.state_bar);
        // Once a page reaches 100, the loaded URL decides the state bar: visible for any other
        // page, gone for baseUrl with ?tab=home.
        webView.loadUrl("http://127.0.0.1/other");
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, stateBar.getVisibility());
        webView.loadUrl(UrlConstants.baseUrl + "?tab=home");
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, stateBar.getVisibility());
    }

    /**
     * The ad_url and ad_name extras put the activity in ad mode: it loads the ad page and shows
     * the top bar with the ad's name.
     */
    @Test
    public void adModeShowsTheTopBarAndBackReturnsToTheNormalStart() {
        Intent intent = new Intent().putExtra("ad_url", "http://127.0.0.1/spring").putExtra("ad_name", "春季活动");
        MainActivity activity = start(intent);
        WebView webView = webView(activity);
        assertEquals("http://127.0.0.1/spring", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_top).getVisibility());
        assertEquals("春季活动", ((TextView) activity.findViewById(R.id.tv_ad_name)).getText().toString());

        activity.findViewById(R.id.layout_back).performClick();
        // Advances the main looper by one second so that work the back click schedules has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_top).getVisibility());
        // Back leaves ad mode for the normal start: the login page, a cleared history and exactly
        // one reload.
        assertEquals(UrlConstants.Login, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void networkErrorPanelShowsOnLoadErrorAndLostConnection() {
        MainActivity activity = start(null);
        View panel = activity.findViewById(R.id.rl_network_error);
        // Error code -2 with a host-not-found message, as WebView reports a failed lookup, must
        // show the error panel.
        activity.onReceivedError(-2, "net::ERR_NAME_NOT_RESOLVED", UrlConstants.Login);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Refresh hides the panel and reloads once; the settings button then opens the system
        // settings screen.
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        activity.findViewById(R.id.btn_setting_network).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast alone must bring the panel back; idle
        // delivers the broadcast to the activity's receiver.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /**
     * Opens the page's file chooser for images and taps the given item of the dialog: the tests
     * below use 0 for the camera and 1 for the album. The picked Uris land in chosen.
     */
    private static ValueCallback<Uri[]> chooseFile(MainActivity activity, AtomicReference<Uri[]> chosen, int item) {
        WebView webView = webView(activity);
        ValueCallback<Uri[]> callback = chosen::set;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The chooser must show an AlertDialog list; any other dialog type fails this cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        shadowOf(items).performItemClick(item);
        return callback;
    }

    @Test
    public void fileChooserAnswersTheAlbumChoice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start(null);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The album item must open a system chooser, and the content Uri in its result must come
        // back as the first element.
        chooseFile(activity, chosen, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen.get()[0]);
    }

    @Test
    public void fileChooserAnswersACameraPictureThroughTheFileProvider() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers an activity that handles ACTION_IMAGE_CAPTURE with CATEGORY_DEFAULT, the
        // category implicit intents are resolved with, so the app finds a camera to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.camera", "Camera"));
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "Camera"), filter);
        MainActivity activity = start(null);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        chooseFile(activity, chosen, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(capture.getAction(), camera.getAction());
        // The photo's target Uri comes from the app's FileProvider; with a null result intent, the
        // callback must still receive that same Uri.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.talvenix.mss.activity.FileProvider", output.getAuthority());

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output, chosen.get()[0]);
    }

    @Test
    public void alipayLinksOpenAlipayOrOfferTheInstall() {
        MainActivity activity = start(null);
        WebView webView = webView(activity);
        // alipays links are taken over (the method returns true) and started as an intent carrying
        // the same Uri.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals(Uri.parse("alipays://platformapi/startapp"), shadowOf(activity).getNextStartedActivity().getData());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the second alipays link must end in the install prompt.
        shadowOf(app).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未检测到支付宝客户端，请安装后重试。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Ordinary https links stay in the web view and are loaded there.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://127.0.0.1/next");
        assertEquals("https://127.0.0.1/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyNeedsTwoPressesWithinTwoSeconds() {
        MainActivity activity = start(null);
        // The clock does not move between the two presses, so both fall within the window; the
        // first only shows the warning toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freshEventsLoadTheLoginPageOrReload() {
        MainActivity activity = start(null);
        WebView webView = webView(activity);
        webView.loadUrl("http://127.0.0.1/other");
        FreshEvent login = new FreshEvent();
        // page_flag 1 must load the login page at once; page_flag 2 is checked only after one
        // second of main-looper time.
        login.setPage_flag(1);
        EventBus.getDefault().post(login);
        assertEquals(UrlConstants.Login, shadowOf(webView).getLastLoadedUrl());

        FreshEvent reload = new FreshEvent();
        reload.setPage_flag(2);
        EventBus.getDefault().post(reload);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getReloadInvocations counts every reload on this web view since it was made.
        assertEquals(2, shadowOf(webView).getReloadInvocations());
        // EventBus.getDefault is one instance for the whole JVM, so the activity is unregistered
        // here; otherwise events posted by later tests would still reach it.
        activity.finish();
        EventBus.getDefault().unregister(activity);
    }

    @Test
    public void prefetchesTheAdAndInitialisesTheVideoDoctor() throws Exception {
        String ads = "{\"code\":\"00\",\"data\":[{\"imagePath\":\"http://127.0.0.1/ad.png\",\"imageTimes\":\"3\",\"imageUrl\":\"\",\"imageName\":\"ad\"}]}";
        // Both answers are set before start because the activity requests them while starting: the
        // ad list as plain JSON, the product id DES-encrypted.
        Backend.answer(UrlConstants.BASEIMAGE_URL, ads);
        Backend.answerDes(UrlConstants.GET_PRODUCTID, "{\"code\":\"00\",\"data\":{\"sdkProductId\":\"0750\"}}");
        start(null);
        SPUtil cache = new SPUtil(app, "cache");
        // Both results arrive asynchronously, so the test polls: the ad JSON lands in the cache
        // preference file under ad_data, and the product id lands in HHDoctor.options.
        await("ad cached", () -> !cache.getString("ad_data", "").isEmpty());
        assertEquals("ad", new JSONObject(cache.getString("ad_data", "")).getJSONArray("data").getJSONObject(0).getString("imageName"));
        await("video doctor", () -> HHDoctor.options != null && "0750".equals(HHDoctor.options.productId));
    }

    /**
     * Calls the page's bridge the way the page does: on a thread of its own.
     */
    private static void fromThePage(Runnable call) throws Exception {
        // The call runs and finishes on its own thread, and the idle afterwards runs whatever it
        // posted to the main thread.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadManulSavesThePdfAndOpensAViewer() throws Exception {
        Backend.answer(UrlConstants.MainUrl + "/manual.pdf", "%PDF-1.4 manual");
        MainActivity activity = start(null);
        // A JavaScript interface named Liveness must be registered on the web view.
        assertNotNull(shadowOf(webView(activity)).getJavascriptInterface("Liveness"));
        fromThePage(() -> activity.downloadManul(UrlConstants.MainUrl + "/manual.pdf"));
        AtomicReference<Intent> viewer = new AtomicReference<>();
        await("pdf viewer", () -> {
            // getNextStartedActivity removes the intent it returns, so compareAndSet keeps the
            // first one seen across polls.
            viewer.compareAndSet(null, shadowOf(activity).getNextStartedActivity());
            return viewer.get() != null;
        });
        assertEquals("application/pdf", viewer.get().getType());
        assertEquals("com.talvenix.mss.activity.FileProvider", viewer.get().getData().getAuthority());
        // The server's bytes must be saved unchanged as hkinfo.pdf in external storage.
        assertEquals("%PDF-1.4 manual", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), "hkinfo.pdf").toPath())));
    }

    @Test
    public void downloadManulReportsAFailedDownload() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves a port with nothing listening,
        // so the download fails to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        MainActivity activity = start(null);
        fromThePage(() -> activity.downloadManul("http://127.0.0.1:" + closed.getLocalPort() + "/manual.pdf"));
        await("failure shown", () -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download must show the failure toast and clear the loading dialog.
        assertNull(LoadingDialog.dialog);
    }

    @Test
    public void downloadManulServesOnlyTheAppsOwnPages() throws Exception {
        Backend.answer(UrlConstants.MainUrl + "/manual.pdf", "%PDF-1.4 manual");
        MainActivity activity = start(null);
        // With a page from another host loaded, downloadManul must send nothing: take waits its 5
        // s and gets null, and no viewer starts.
        webView(activity).loadUrl("https://ads.example/offer");
        fromThePage(() -> activity.downloadManul(UrlConstants.MainUrl + "/manual.pdf"));
        assertNull(Backend.take(UrlConstants.MainUrl + "/manual.pdf"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fingerprintQuickLoginSavesTheLoginAndShowsThePage() throws Exception {
        // With fingerprint_flag set to 1, the activity must load no page until the sensor answers.
        SharePreferenceHelper.saveString(app, "fingerprint_flag", "1");
        SharePreferenceHelper.saveString(app, "fingerprint_account", "13800000000");
        Backend.answerDes(UrlConstants.APP_LOGIN, LOGIN_DATA);
        MainActivity activity = start(null);
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        // A successful sensor read must send the login with loginType 4; the body is decrypted
        // here with the same key Backend encrypts with.
        sensor().authenticationSucceeds();
        RecordedRequest login = Backend.take(UrlConstants.APP_LOGIN);
        assertEquals(4, new JSONObject(DESUtil.decrypt(login.getBody().readUtf8(), "CHANGEME")).getInt("loginType"));
        await("page", () -> UrlConstants.Login.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
        // The token, the clientId and the whole data object from the login answer must be saved to
        // preferences.
        assertEquals("dG9r/ZW4tQg==", SharePreferenceHelper.getString(app, "token"));
        assertEquals("c9", SharePreferenceHelper.getString(app, "login_clientId"));
        assertEquals("n9", new JSONObject(SharePreferenceHelper.getString(app, "login_all_data")).getString("clientNo"));
    }

    @Test
    public void rejectedFingerprintLoginTurnsQuickLoginOff() throws Exception {
        SharePreferenceHelper.saveString(app, "fingerprint_flag", "1");
        SharePreferenceHelper.saveString(app, "gesture_flag", "1");
        // Code 08 rejects the login: both quick-login flags drop to "0", the server's msg is shown
        // as a toast, and the login page still loads.
        Backend.answerDes(UrlConstants.APP_LOGIN, "{\"code\":\"08\",\"msg\":\"密码已失效\"}");
        MainActivity activity = start(null);
        sensor().authenticationSucceeds();
        await("page", () -> UrlConstants.Login.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
        assertEquals("0", SharePreferenceHelper.getString(app, "fingerprint_flag"));
        assertEquals("0", SharePreferenceHelper.getString(app, "gesture_flag"));
        assertEquals("密码已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gestureQuickLoginRunsThroughTheGestureScreen() throws Exception {
        SharePreferenceHelper.saveString(app, "gesture_flag", "1");
        SharePreferenceHelper.saveString(app, "gesture_account", "13800000000");
        SharePreferenceHelper.saveString(app, "gesture_clientId", "c9");
        // Saves the pattern 0, 1, 2, 5 (the top row, then the middle of the right column) for the
        // account the gesture screen checks.
        GestureUtil.setPwdToDisk("13800000000", new int[]{0, 1, 2, 5});
        Backend.answerDes(UrlConstants.APP_LOGIN, LOGIN_DATA);
        MainActivity main = start(null);
        // With gesture_flag set, start must open the gesture screen; its intent is replayed below
        // into a separately built activity.
        Intent gesture = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGestureLoginForRaw.class.getName(), gesture.getComponent().getClassName());

        ActivityController<ActivityGestureLoginForRaw> screen = Robolectric.buildActivity(ActivityGestureLoginForRaw.class, gesture).setup();
        // Drawing the stored pattern must send the login with loginType 3 and the saved clientId.
        draw(screen.get().findViewById(R.id.cl), 0, 1, 2, 5);
        RecordedRequest login = Backend.take(UrlConstants.APP_LOGIN);
        JSONObject body = new JSONObject(DESUtil.decrypt(login.getBody().readUtf8(), "CHANGEME"));
        assertEquals(3, body.getInt("loginType"));
        assertEquals("c9", body.getString("clientId"));
        // The gesture screen must finish with GESTURE_LOGIN_RESULT once the login answer has
        // arrived.
        await("login result", () -> screen.get().isFinishing());
        assertEquals(MainActivity.GESTURE_LOGIN_RESULT, shadowOf(screen.get()).getResultCode());

        // Feeding that result back to MainActivity must load the login page, with the token from
        // the answer already saved.
        shadowOf(main).receiveResult(gesture, MainActivity.GESTURE_LOGIN_RESULT, null);
        assertEquals(UrlConstants.Login, shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals("dG9r/ZW4tQg==", SharePreferenceHelper.getString(app, "token"));
    }
}
