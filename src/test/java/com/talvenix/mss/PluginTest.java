/*
 * Drives each Cordova plug-in action the way the page would, through the PluginManager of a
 * MainActivity that Robolectric builds. Each test checks the JSON answers, the screens started,
 * the stored preferences and the side effects. A fresh MainActivity is set up before every test,
 * after the BASEIMAGE_URL reply has been stubbed. Helpers run actions directly or on a separate
 * bridge thread, answer permission dialogs, build small PNGs, count album files and prepare a
 * fingerprint sensor. Answers that arrive later, after a permission, a sensor match, a second
 * screen or a network reply, are read only after the main looper is idled or an await condition
 * holds.
 */
package com.talvenix.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hhmedic.android.sdk.HHDoctor;
import com.hhmedic.android.sdk.Location;
import com.hhmedic.android.sdk.config.HHSDKOptions;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.talvenix.mss.activity.HeadActivity;
import com.talvenix.mss.activity.MainActivity;
import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.bean.WeChatAuthEvent;
import com.talvenix.mss.platform.plugin.fingerprint.ActivityFingerprint;
import com.talvenix.mss.platform.plugin.gesture.ActivityGestureLogin;
import com.talvenix.mss.platform.plugin.gesture.ActivitySetGesture;
import com.talvenix.mss.platform.plugin.gesture.GestureUtil;
import com.talvenix.mss.platform.plugin.liveness.LivenessModule;
import com.talvenix.mss.utils.ConstValue;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.UrlConstants;
import com.talvenix.mss.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.jpush.android.api.JPushInterface;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.utils.ResponseCallback;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Each plug-in action as the page calls it, through the plug-in MainActivity's PluginManager made
 * from res/xml/config.xml.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before every test; exec looks plug-ins up in this activity's PluginManager.
     */
    private MainActivity activity;

    @Before
    public void startMain() throws Exception {
        // Stubbed before setup, so a request to this URL during startup gets a success answer with
        // an empty data list.
        Backend.answer(UrlConstants.BASEIMAGE_URL, "{\"code\":\"00\",\"data\":[]}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mounted external storage is the starting state for the image-saving tests; one test
        // switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Looks the plug-in up by its config service name and runs the action with the raw JSON
     * argument text. The assertion requires execute to return true. The returned Answer collects
     * whatever the plug-in sends, now or later.
     */
    private Answer exec(String service, String action, String rawArgs) throws Exception {
        CordovaPlugin plugin = pluginManager(activity).getPlugin(service);
        Answer answer = new Answer();
        assertTrue(plugin.execute(action, rawArgs, answer));
        return answer;
    }

    /**
     * The action as the page calls it: Cordova runs execute on its bridge thread.
     */
    private Answer execFromThePage(String service, String action, String rawArgs) throws Exception {
        // A one-slot array lets the lambda hand its result back to the test thread.
        Answer[] answer = new Answer[1];
        Thread bridge = new Thread(() -> {
            try {
                answer[0] = exec(service, action, rawArgs);
            } catch (Exception e) {
                // An exception here ends the bridge thread only, so the test then receives a null
                // answer.
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        // join makes the call synchronous from the test's point of view.
        bridge.join();
        // Work the plug-in posted to the main thread, such as showing a popup, runs only once the
        // main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return answer[0];
    }

    private static JSONObject json(Answer answer) throws Exception {
        return new JSONObject(answer.text());
    }

    private Intent next() {
        // Pops the next started activity from the shadow application, or returns null when none is
        // queued, as the liveness test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The user answers Android's permission dialog for the last request.
     */
    private void answerPermissions(boolean granted) {
        // Lets a request that is still posted reach the activity before it is read back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // One result per requested permission, all granted or all denied.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // A grant is also recorded in the shadow so later permission checks see it; a denial
            // leaves the grant state as it was.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivers the answer through Activity's internal dispatch method by reflection, with the
        // request code and the names and results extras, so the activity's normal
        // permission-result path runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        // Runs any callbacks that the permission result posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static byte[] png(int color) {
        // An 8 by 8 image of one solid colour, small enough to pass as base-64 inside plug-in
        // arguments.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int albumSize() {
        String[] files = new File(ConstValue.SDCARD_IMAGE_PATH).list();
        // list returns null while the folder does not exist yet, and that counts as zero.
        return files == null ? 0 : files.length;
    }

    private void fingerprintReady() {
        // Sets every condition a fingerprint check may look at: the system feature, detected
        // hardware, one enrolled fingerprint and a secure keyguard.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    // AppTool

    @Test
    public void appToolOpensUrlsAndHeadPages() throws Exception {
        Answer open = exec("AppTool", "openUrl", "[{\"url\":\"https://127.0.0.1/terms\"}]");
        // Code "1" means the open succeeded; the browser intent must be a VIEW on exactly that
        // URL.
        assertEquals("1", json(open).getString("code"));
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1/terms", browser.getDataString());

        // appearHead starts HeadActivity. Building that activity from the intent must show the
        // title and load url, not currentUrl.
        exec("AppTool", "appearHead", "[{\"url\":\"http://127.0.0.1/claims\",\"title\":\"理赔\",\"currentUrl\":\"http://127.0.0.1/home\"}]");
        Intent head = next();
        assertEquals(HeadActivity.class.getName(), head.getComponent().getClassName());
        HeadActivity page = Robolectric.buildActivity(HeadActivity.class, head).setup().get();
        assertEquals("理赔", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://127.0.0.1/claims", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void appToolSharesThroughThePopup() throws Exception {
        // Runs through the bridge-thread helper so the popup dialog exists once the call returns.
        execFromThePage("AppTool", "toShare", "[{\"title\":\"保单\",\"description\":\"说明\",\"downloadUrl\":\"http://127.0.0.1/d\",\"imageUrl\":\"\"}]");
        Dialog popup = ShadowDialog.getLatestDialog();
        // layout_friend for a link share must give share_type 2 and type 0.
        popup.findViewById(R.id.layout_friend).performClick();
        Intent link = next();
        assertEquals(ShareActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("保单", link.getStringExtra("title_text"));
        assertEquals(2, link.getIntExtra("share_type", -1));
        assertEquals(0, link.getIntExtra("type", -1));

        String image = Base64.encodeToString(png(Color.RED), Base64.NO_WRAP);
        execFromThePage("AppTool", "toShareImage", "[{\"shareImage\":\"" + image + "\"}]");
        // The base-64 image is kept in the static MainApplication.shareImage and must equal the
        // input exactly.
        assertEquals(image, MainApplication.shareImage);
        // layout_timeline for an image share must give share_type 3 and type 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_timeline).performClick();
        Intent picture = next();
        assertEquals(3, picture.getIntExtra("share_type", -1));
        assertEquals(1, picture.getIntExtra("type", -1));
    }

    @Test
    public void appToolPermissionQueriesAnswerTheRealGrantState() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Already granted, so getMicrophone answers at once with data "1".
        assertEquals("1", json(exec("AppTool", "getMicrophone", "[]")).getString("data"));

        Answer location = exec("AppTool", "getLocation", "[]");
        // Not granted, so getLocation sends nothing until the permission dialog is answered; after
        // a denial the data is "0".
        assertTrue(location.results.isEmpty());
        answerPermissions(false);
        assertEquals("0", json(location).getString("data"));

        Answer storage = exec("AppTool", "getStoragePermission", "[]");
        answerPermissions(true);
        assertEquals("1", json(storage).getString("data"));

        // hasCameraPermission only reports the state, while applyCamera asks for it; after a grant
        // both report "1".
        assertEquals("0", json(exec("AppTool", "hasCameraPermission", "[]")).getString("data"));
        Answer camera = exec("AppTool", "applyCamera", "[]");
        answerPermissions(true);
        assertEquals("1", json(camera).getString("data"));
        assertEquals("1", json(exec("AppTool", "hasCameraPermission", "[]")).getString("data"));
    }

    @Test
    public void appToolRemembersTheAccountForSevenDays() throws Exception {
        exec("AppTool", "writeAccount", "[{\"account\":\"13800000000\"}]");
        assertEquals("13800000000", json(exec("AppTool", "readAccount", "[]")).getString("data"));

        // recordTime is kept in seconds. Setting it eight days back, for example 1,000,000 s minus
        // 691,200 gives 308,800 s, must make readAccount answer an empty string.
        new SPUtil(app, "save_user_info").putLong("recordTime", System.currentTimeMillis() / 1000 - 8 * 24 * 3600);
        assertEquals("", json(exec("AppTool", "readAccount", "[]")).getString("data"));
    }

    @Test
    public void appToolCallsPhonesAndSetsThePushAlias() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the call permission granted, callPhone must start ACTION_DIAL with a "tel:" URI.
        exec("AppTool", "callPhone", "[{\"phoneNumber\":\"95500\"}]");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95500", dial.getDataString());

        exec("AppTool", "writeAlias", "[{\"clientId\":\"c42\"}]");
        // writeAlias sets the push alias to clientId, and deleteAlias answers code "1" and clears
        // it back to null.
        assertEquals("c42", JPushInterface.alias);
        assertEquals("1", json(exec("AppTool", "deleteAlias", "[]")).getString("code"));
        assertNull(JPushInterface.alias);
    }

    @Test
    public void appToolSavesImages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Compared against the count taken before saving, so the check holds whatever the folder
        // already contains.
        int before = albumSize();
        String image = Base64.encodeToString(png(Color.BLUE), Base64.NO_WRAP);
        Answer saved = exec("AppTool", "toSaveImage", "[{\"saveImage\":\"" + image + "\"}]");
        assertTrue(saved.ok());
        assertEquals(before + 1, albumSize());
    }

    // AppInfo, AppStyleConfig, CacheUtil, DeviceInfo

    @Test
    public void appInfoAnswersTheVersion() throws Exception {
        JSONObject data = json(exec("AppInfo", "getAppVersion", "[]")).getJSONObject("data");
        // Both version values are compared literally against the build's configured values.
        assertEquals(26040701, data.getInt("buildVersion"));
        assertEquals("6.3.506", data.getString("externalVersion"));
    }

    @Test
    public void appStyleConfigColoursTheStatusBar() throws Exception {
        // "#FF0000" with statusIconeColor "0" must show state_bar in red and set the
        // light-status-bar flag, which makes the status icons dark.
        exec("AppStyleConfig", "changeStatusBarBackgroundColor", "[{\"statusBarBackgroundColor\":\"#FF0000\",\"statusIconeColor\":\"0\"}]");
        // The style change is applied on the main thread, so the looper is idled before the view
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View stateBar = activity.findViewById(R.id.state_bar);
        assertEquals(View.VISIBLE, stateBar.getVisibility());
        assertEquals(Color.RED, ((android.graphics.drawable.ColorDrawable) stateBar.getBackground()).getColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // The three-digit short form is rejected: the answer is not ok, and the bar keeps the red
        // set before.
        Answer shortForm = exec("AppStyleConfig", "changeStatusBarBackgroundColor", "[{\"statusBarBackgroundColor\":\"#F00\",\"statusIconeColor\":\"0\"}]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shortForm.ok());
        assertEquals(Color.RED, ((android.graphics.drawable.ColorDrawable) stateBar.getBackground()).getColor());

        JSONObject height = json(exec("AppStyleConfig", "getStatusBarHeight", "[]"));
        // The height is answered in dp as the status bar's pixels divided by density and rounded;
        // for example, 63 px at density 2.625 gives 24.
        assertEquals(Math.round(Utils.getStatusBarHeight(activity) / activity.getResources().getDisplayMetrics().density), height.getInt("height"));
    }

    @Test
    public void cacheUtilMeasuresAndClearsTheCache() throws Exception {
        File cached = new File(app.getCacheDir(), "page.bin");
        new FileOutputStream(cached).write(new byte[2048]);
        // Clearing first empties whatever the cache already held, so after the 2048-byte file is
        // rewritten the cache measures exactly 2KB (2048 / 1024).
        Utils.clearAllCache(app);
        new FileOutputStream(cached).write(new byte[2048]);
        assertEquals("2KB", json(exec("CacheUtil", "getCacheInfo", "[]")).getString("data"));
        assertEquals("清除成功！", json(exec("CacheUtil", "clearCache", "[]")).getString("msg"));
        // clearCache must answer its success message and delete the file.
        assertFalse(cached.exists());
    }

    @Test
    public void deviceInfoAnswersTheDeviceAndTheLoginOnce() throws Exception {
        JSONObject uuid = json(exec("DeviceInfo", "getUUID", "[]"));
        // deviceId must equal Utils.getUniquePsuedoID(), and appType must be "11".
        assertEquals(Utils.getUniquePsuedoID(), uuid.getJSONObject("data").getString("deviceId"));
        assertEquals("11", uuid.getJSONObject("data").getString("appType"));

        SharePreferenceHelper.saveString(app, "token", "t1");
        SharePreferenceHelper.saveString(app, "user_account", "13800000000");
        // getUserInfo reads the token and account from the saved preferences.
        JSONObject user = json(exec("DeviceInfo", "getUserInfo", "[]")).getJSONObject("data");
        assertEquals("t1", user.getString("token"));
        assertEquals("13800000000", user.getString("account"));
        // A second call answers an empty token, so the saved token is handed out only once.
        assertEquals("", json(exec("DeviceInfo", "getUserInfo", "[]")).getJSONObject("data").getString("token"));

        // exec still requires execute to return true for an unknown action, but the answer must be
        // an error.
        assertFalse(exec("DeviceInfo", "noSuchAction", "[]").ok());
    }

    // Fingerprint

    @Test
    public void fingerprintIsSetAfterAMatchAndCancelledAfterAnother() throws Exception {
        fingerprintReady();
        // setFingerprint waits for a sensor match. Only after authenticationSucceeds does it
        // answer code "1" and hadFingerFlag "1" and store fingerprint_flag "1".
        Answer set = exec("Fingerprint", "setFingerprint", "[{\"clientNo\":\"n1\",\"clientId\":\"c1\"}]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sensor().authenticationSucceeds();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject setAnswer = json(set);
        assertEquals("1", setAnswer.getString("code"));
        assertEquals("1", setAnswer.getJSONObject("data").getString("hadFingerFlag"));
        assertEquals("1", SharePreferenceHelper.getString(app, "fingerprint_flag"));
        // getFingerInfo answers the clientId, and getFingerInfo2 answers the clientNo under the
        // key account.
        assertEquals("c1", json(exec("Fingerprint", "getFingerInfo", "[]")).getJSONObject("data").getString("clientId"));
        assertEquals("n1", json(exec("Fingerprint", "getFingerInfo2", "[]")).getJSONObject("data").getString("account"));

        // Cancelling also waits for a match, after which the flag reads "0" in both the answer and
        // the preferences.
        Answer cancel = exec("Fingerprint", "cancelFingerprint", "[{\"clientNo\":\"n1\",\"clientId\":\"c1\"}]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sensor().authenticationSucceeds();
        assertEquals("0", json(cancel).getJSONObject("data").getString("hadFingerFlag"));
        assertEquals("0", SharePreferenceHelper.getString(app, "fingerprint_flag"));
    }

    @Test
    public void fingerprintNeedsASensorAndTheSameAccount() throws Exception {
        // With no fingerprint service, setFingerprint answers code "2" and isFingerprint fails
        // with code "4".
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        Answer unsupported = exec("Fingerprint", "setFingerprint", "[{\"clientNo\":\"n1\",\"clientId\":\"c1\"}]");
        assertEquals("2", json(unsupported).getString("code"));
        Answer noSensor = exec("Fingerprint", "isFingerprint", "[]");
        assertFalse(noSensor.ok());
        assertEquals("4", json(noSensor).getString("code"));
        // An empty clientNo answers code "0", and so does cancelling when nothing is stored.
        assertEquals("0", json(exec("Fingerprint", "setFingerprint", "[{\"clientNo\":\"\",\"clientId\":\"c1\"}]")).getString("code"));
        assertEquals("0", json(exec("Fingerprint", "cancelFingerprint", "[{\"clientNo\":\"n1\",\"clientId\":\"c1\"}]")).getString("code"));

        // A fingerprint is stored for n1/c1, so cancelling for n2/c2 must be refused with the
        // account-mismatch message.
        SharePreferenceHelper.saveString(app, "fingerprint_flag", "1");
        SharePreferenceHelper.saveString(app, "fingerprint_account", "n1");
        SharePreferenceHelper.saveString(app, "fingerprint_clientId", "c1");
        Answer other = exec("Fingerprint", "cancelFingerprint", "[{\"clientNo\":\"n2\",\"clientId\":\"c2\"}]");
        assertEquals("服务器传递用户名与当前用户名不一致", json(other).getString("msg"));
    }

    @Test
    public void fingerprintChecksTheOwnerAndOpensTheLoginScreen() throws Exception {
        fingerprintReady();
        // Once the sensor is ready, isFingerprint succeeds and checkFingerprintPwd answers ok
        // after a match.
        assertTrue(exec("Fingerprint", "isFingerprint", "[]").ok());
        Answer check = exec("Fingerprint", "checkFingerprintPwd", "[]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sensor().authenticationSucceeds();
        assertTrue(check.ok());

        // fingerLogin must start the fingerprint login screen.
        exec("Fingerprint", "fingerLogin", "[]");
        assertEquals(ActivityFingerprint.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fingerprintGestureHelpersReportTheSavedPattern() throws Exception {
        // Patterns are stored per account; hasGesturePattern answers "1" while one is saved and
        // "0" after cleanGesturePattern.
        GestureUtil.setPwdToDisk("13800000000", new int[]{0, 4, 8, 7});
        assertEquals("1", json(exec("Fingerprint", "hasGesturePattern", "[\"13800000000\"]")).getString("hasPatternPwd"));
        assertTrue(exec("Fingerprint", "cleanGesturePattern", "[\"13800000000\"]").ok());
        assertEquals("0", json(exec("Fingerprint", "hasGesturePattern", "[\"13800000000\"]")).getString("hasPatternPwd"));
        assertTrue(exec("Fingerprint", "setGesturePattern", "[\"13800000000\"]").ok());
        // An empty pattern never validates.
        assertFalse(exec("Fingerprint", "validateGesturePattern", "[\"13800000000\", \"\"]").ok());
        // The pattern is written again before validating, because it was cleaned above.
        GestureUtil.setPwdToDisk("13800000000", new int[]{0, 4, 8, 7});
        // Validation compares indexs2String of the drawn points: 0,4,8,7 matches, and 0,4,8,5,
        // which differs only in its last point, fails.
        assertTrue(exec("Fingerprint", "validateGesturePattern", "[\"13800000000\", \"" + GestureUtil.indexs2String(new int[]{0, 4, 8, 7}) + "\"]").ok());
        assertFalse(exec("Fingerprint", "validateGesturePattern", "[\"13800000000\", \"" + GestureUtil.indexs2String(new int[]{0, 4, 8, 5}) + "\"]").ok());
    }

    // GesturePassword

    @Test
    public void gesturePasswordIsSetByDrawingTwice() throws Exception {
        // setGesturePassword starts ActivitySetGesture and answers only once the drawing is
        // confirmed.
        Answer set = exec("GesturePassword", "setGesturePassword", "[{\"account\":\"13800000000\",\"clientId\":\"c1\"}]");
        Intent intent = next();
        assertEquals(ActivitySetGesture.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivitySetGesture> screen = Robolectric.buildActivity(ActivitySetGesture.class, intent).setup();
        View pattern = screen.get().findViewById(R.id.cl);
        // The first drawing only asks for confirmation, so no answer has been sent yet.
        draw(pattern, 0, 3, 6, 7);
        assertTrue(set.results.isEmpty());
        // A second, identical drawing completes the setting.
        draw(pattern, 0, 3, 6, 7);

        JSONObject data = json(set).getJSONObject("data");
        String password = GestureUtil.indexs2String(new int[]{0, 3, 6, 7});
        assertEquals(password, data.getString("password"));
        assertEquals("1", data.getString("hasGesFlag"));
        assertEquals("1", SharePreferenceHelper.getString(app, "gesture_flag"));
        // The set screen also finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());

        // getGesturePassword answers the clientId and password saved by the set screen.
        JSONObject saved = json(exec("GesturePassword", "getGesturePassword", "[]")).getJSONObject("data");
        assertEquals("c1", saved.getString("clientId"));
        assertEquals(password, saved.getString("password"));

        // Cancelling must reset gesture_flag to "0" and leave no stored pattern, which reads back
        // as an empty string.
        exec("GesturePassword", "cancelGesturePassword", "[{\"account\":\"13800000000\",\"clientId\":\"c1\"}]");
        assertEquals("0", SharePreferenceHelper.getString(app, "gesture_flag"));
        assertEquals("", GestureUtil.getPwd("13800000000"));
    }

    @Test
    public void gesturePasswordNeedsAccountAndOpensTheLoginScreen() throws Exception {
        // An empty account, or a missing clientId as in the next call, answers code "0".
        Answer change = exec("GesturePassword", "changeGesturePassword", "[{\"account\":\"\",\"clientId\":\"c1\"}]");
        assertEquals("Account或ClientID为null", json(change).getString("msg"));
        assertEquals("0", json(change).getString("code"));
        assertEquals("0", json(exec("GesturePassword", "setGesturePassword", "[{\"account\":\"13800000000\"}]")).getString("code"));

        // gesturePasswordLogin must start the gesture login screen.
        exec("GesturePassword", "gesturePasswordLogin", "[]");
        assertEquals(ActivityGestureLogin.class.getName(), next().getComponent().getClassName());
    }

    // HHDoctorPlugin

    @Test
    public void videoDoctorLogsInShowsHomeAndLogsOut() throws Exception {
        HHDoctor.options = null;
        // With HHDoctor.options null, initHHDoctor must fail; after init with options, the same
        // call logs in.
        assertFalse(exec("HHDoctorPlugin", "initHHDoctor", "[{\"userToken\":\"u1\"}]").ok());
        HHDoctor.init(app, new HHSDKOptions("P100"));
        Answer login = exec("HHDoctorPlugin", "initHHDoctor", "[{\"userToken\":\"u1\"}]");
        assertEquals("登录成功", json(login).getString("msg"));

        int opened = HHDoctor.messageOpened;
        // toHome must open the message page once, counted by messageOpened, and hand the latitude
        // on to Location.
        exec("HHDoctorPlugin", "toHome", "[{\"longitude\":121.47,\"latitude\":31.23}]");
        assertEquals(opened + 1, HHDoctor.messageOpened);
        assertEquals(31.23, Location.latitude, 0.0001);

        // logout must clear the user token.
        exec("HHDoctorPlugin", "logout", "[]");
        assertNull(HHDoctor.userToken);
    }

    // ImageUtilsModule

    @Test
    public void imageUtilsSavesLinksLocalFilesAndBase64() throws Exception {
        int before = albumSize();
        // Backend serves real PNG bytes at this URL; saving from a link first asks for storage
        // permission.
        Backend.answer(UrlConstants.MainUrl + "/poster.png", png(Color.YELLOW));
        Answer link = exec("ImageUtilsModule", "saveImageToPhotosAlbum", "[{\"imageUrl\":\"" + UrlConstants.MainUrl + "/poster.png\"}]");
        answerPermissions(true);
        // The download and save finish asynchronously, so the test waits for the answer.
        await("link saved", () -> !link.results.isEmpty());
        assertTrue(link.text(), link.ok());
        assertEquals(before + 1, albumSize());

        File local = new File(app.getExternalCacheDir(), "local.png");
        new FileOutputStream(local).write(png(Color.GREEN));
        // A local file path is saved into the album as well, adding a second file.
        Answer saved = exec("ImageUtilsModule", "saveImageToPhotosAlbum", "[{\"imageUrl\":\"" + local + "\"}]");
        await("local file saved", () -> !saved.results.isEmpty());
        assertTrue(saved.ok());
        assertEquals(before + 2, albumSize());

        Answer notImage = exec("ImageUtilsModule", "saveImageToPhotosAlbum", "[{\"imageUrl\":\"/sdcard/a.txt\"}]");
        await("answer", () -> !notImage.results.isEmpty());
        // A path that is neither an image nor a link gets the not-an-image message as plain text,
        // not JSON.
        assertEquals("指定路径不是图片路径或图片链接", notImage.text());
        // "A" is a single character and cannot be decoded as base-64; the decoder's error text is
        // passed through, and a call with no argument fails too.
        Answer notBase64 = exec("ImageUtilsModule", "toSaveImage", "[{\"saveImage\":\"A\"}]");
        assertFalse(notBase64.ok());
        assertTrue(notBase64.text(), notBase64.text().contains("bad base-64"));
        assertFalse(exec("ImageUtilsModule", "toSaveImage", "[]").ok());
    }

    @Test
    public void imageUtilsAsksForStorageAndNeedsAMountedCard() throws Exception {
        Answer denied = exec("ImageUtilsModule", "toSaveImage", "[{\"saveImage\":\"AAAA\"}]");
        answerPermissions(false);
        // Denying the storage permission answers code "7".
        assertEquals("7", json(denied).getString("code"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With the card removed, the answer is the card-unavailable message as plain text.
        assertEquals("SD卡不可用！", exec("ImageUtilsModule", "toSaveImage", "[{\"saveImage\":\"AAAA\"}]").text());
    }

    // Liveness

    @Test
    public void livenessUploadsTheCapturedFaceAndAnswersThePage() throws Exception {
        // Both permissions are already granted, so livenessRecognition starts the capture screen
        // right away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.answer(UrlConstants.OCR_LIVENESS, "{\"code\":\"00\",\"data\":\"matched\"}");
        Answer answer = exec("Liveness", "livenessRecognition",
                "[{\"cardNo\":\"110101199001011234\",\"name\":\"张三\",\"businessNo\":\"B1\",\"docType\":\"1\",\"businessType\":\"2\"}]");
        Intent camera = next();
        assertEquals(MotionLivenessActivity.class.getName(), camera.getComponent().getClassName());
        // The intent carries the page's callback id so the capture screen can answer the right
        // call.
        assertEquals("page-callback-1", camera.getStringExtra("callbackId"));

        // Setting up the capture screen makes it upload; the body must carry the card number as
        // IDNo and the name as Name.
        Robolectric.buildActivity(MotionLivenessActivity.class, camera).setup();
        JSONObject upload = new JSONObject(Backend.take(UrlConstants.OCR_LIVENESS).getBody().readUtf8());
        assertEquals("110101199001011234", upload.getString("IDNo"));
        assertEquals("张三", upload.getString("Name"));
        await("liveness answer", () -> !answer.results.isEmpty());
        // The page gets code "1" once the stubbed match reply arrives.
        assertEquals("1", json(answer).getString("code"));
        // No log line may contain the card number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("110101199001011234"));
        }

        // Called directly with empty arguments, the module still starts the capture screen,
        // exactly once, since the next intent is null.
        new LivenessModule().livenessRecognition(activity, new JSONArray(), new ResponseCallback(new Answer()));
        assertEquals(MotionLivenessActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
    }

    // LoginCheckPlugin

    @Test
    public void loginCheckKeepsTheUserAndReportsTheLoginMethods() throws Exception {
        // Before any user is saved, haveUser is "0".
        assertEquals("0", json(exec("LoginCheckPlugin", "loginCheckCustom", "[{\"type\":\"1\"}]")).getJSONObject("data").getString("haveUser"));
        exec("LoginCheckPlugin", "saveUserInfoData", "[{\"clientId\":\"c1\",\"headImageUrl\":\"http://127.0.0.1/h.png\",\"mobile\":\"13800000000\"}]");
        JSONObject user = json(exec("LoginCheckPlugin", "getUserInfoData", "[]")).getJSONObject("data");
        assertEquals("1", user.getString("haveUser"));
        assertEquals("13800000000", user.getString("mobile"));

        SharePreferenceHelper.saveString(app, "gesture_flag", "1");
        // For the saved user's clientId, gesture comes from gesture_flag and finger is "0"; for
        // another clientId, gesture is empty.
        JSONObject state = json(exec("LoginCheckPlugin", "getLoginCheckState", "[{\"clientId\":\"c1\"}]")).getJSONObject("data");
        assertEquals("1", state.getString("gesture"));
        assertEquals("0", state.getString("finger"));
        assertEquals("", json(exec("LoginCheckPlugin", "getLoginCheckState", "[{\"clientId\":\"c2\"}]")).getJSONObject("data").getString("gesture"));
    }

    @Test
    public void loginCheckOpensTheChosenScreen() throws Exception {
        // With a clientId stored, type "1" opens fingerprint login and type "2" opens gesture
        // login.
        SharePreferenceHelper.saveString(app, "new_clientId", "c1");
        exec("LoginCheckPlugin", "loginCheckCustom", "[{\"type\":\"1\"}]");
        assertEquals(ActivityFingerprint.class.getName(), next().getComponent().getClassName());
        exec("LoginCheckPlugin", "loginCheckCustom", "[{\"type\":\"2\"}]");
        assertEquals(ActivityGestureLogin.class.getName(), next().getComponent().getClassName());

        // With no login method set, loginCheckAuto answers the not-bound message; once
        // gesture_flag is "1", it opens gesture login.
        assertEquals("您未绑定设备", json(exec("LoginCheckPlugin", "loginCheckAuto", "[]")).getString("msg"));
        SharePreferenceHelper.saveString(app, "gesture_flag", "1");
        exec("LoginCheckPlugin", "loginCheckAuto", "[]");
        assertEquals(ActivityGestureLogin.class.getName(), next().getComponent().getClassName());
    }

    // Share, WeChatLogin

    @Test
    public void shareOpensThePopupAndTheShareScreen() throws Exception {
        // The share arguments reach ShareActivity; web_url and type arrive as extras.
        execFromThePage("Share", "share", "[{\"title_text\":\"标题\",\"web_desc\":\"描述\",\"web_url\":\"http://127.0.0.1/p\",\"img_url\":\"\",\"type\":1,\"share_type\":2}]");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_timeline).performClick();
        Intent share = next();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p", share.getStringExtra("web_url"));
        assertEquals(1, share.getIntExtra("type", -1));
    }

    @Test
    public void weChatLoginAnswersTheAuthCode() throws Exception {
        // The action is called twice, and only the second Answer is checked for the code.
        exec("WeChatLogin", "authorized", "[]");
        Answer answer = exec("WeChatLogin", "authorized", "[]");
        com.talvenix.mss.wxapi.WXEntryActivity entry = Robolectric.buildActivity(com.talvenix.mss.wxapi.WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        // onResp hands the auth code to the waiting call and finishes the entry activity.
        entry.onResp(resp);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("wx-code-1", json(answer).getString("code"));
        assertTrue(entry.isFinishing());
    }
}
