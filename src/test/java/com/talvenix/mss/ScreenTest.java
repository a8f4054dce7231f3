/*
 * Drives the login screens, the share screen and the WeChat and doctor-SDK share callbacks under
 * Robolectric, and checks what each one reports. Before each test a fresh Answer is installed as
 * LoginCheckPlugin.context, so every screen's result lands in page. The shared preferences hold a
 * client id, a gesture account and PATTERN saved as that account's password. Tests read the latest
 * JSON answer through pageData, follow started activities through next, and count WeChat requests
 * from the SDK's log lines. The gesture miss count persists across screen instances within a test,
 * so the order of draws and launches inside a test matters.
 */
package com.talvenix.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.hh.share.HHWXMiniShareCard;
import com.hh.share.HHWXShareCard;
import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.bean.WeChatAuthEvent;
import com.talvenix.mss.platform.api_cordova.LoginCheckPlugin;
import com.talvenix.mss.platform.plugin.fingerprint.ActivityFingerprint;
import com.talvenix.mss.platform.plugin.gesture.ActivityGestureLogin;
import com.talvenix.mss.platform.plugin.gesture.ActivityGestureLoginForRaw;
import com.talvenix.mss.platform.plugin.gesture.FragmentDialog;
import com.talvenix.mss.platform.plugin.gesture.ActivitySetGesture;
import com.talvenix.mss.platform.plugin.gesture.GestureUtil;
import com.talvenix.mss.platform.plugin.gesture.GestureView;
import com.talvenix.mss.utils.LoadingDialog;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.UrlConstants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The login screens, the share screen and the callbacks WeChat and the video-doctor SDK make.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest extends AppTestCase {
    /**
     * The password saved for the gesture account in setup; drawing these cells is the match, while
     * the miss tests draw 0, 1, 2, 5 instead.
     */
    private static final int[] PATTERN = {2, 4, 6, 7};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each screen's JSON answer; it is recreated before every test, so answers from one
     * test cannot be read in the next.
     */
    private Answer page;

    /**
     * Runs before every test. The page is installed first, so no screen built later answers into
     * an earlier page. It then stores client id c1, which the fingerprint answer echoes back as
     * clientId, and the gesture account with PATTERN as its password.
     */
    @Before
    public void pageWaitsForTheLoginCheck() {
        page = new Answer();
        LoginCheckPlugin.context = page;
        SharePreferenceHelper.saveString(app, "new_clientId", "c1");
        SharePreferenceHelper.saveString(app, "gesture_account", "13800000000");
        SharePreferenceHelper.saveString(app, "gesture_clientId", "c1");
        GestureUtil.setPwdToDisk("13800000000", PATTERN);
    }

    /**
     * Parses the latest answer and returns its data object; a JSONException fails the test when
     * the answer carries no data object, as with a back press that only sends a code.
     */
    private JSONObject pageData() throws Exception {
        return new JSONObject(page.text()).getJSONObject("data");
    }

    /**
     * Pops the next Intent started through the application, or null when none is queued; each call
     * consumes one, so a second call sees the second start.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * How many requests the WeChat SDK was asked to send (without WeChatInstalled it refuses them:
     * no WeChat app).
     */
    private static int weChatSends() {
        // Only sendReq lines under the WXApiImplV10 tag count, so tests take a baseline first and
        // assert on the difference rather than on an absolute number.
        int sends = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("sendReq")) {
                sends++;
            }
        }
        return sends;
    }

    // ActivityFingerprint

    @Test
    public void fingerprintScreenPromptsAndAMatchAnswersAction1() throws Exception {
        // setup() runs the screen through resume; sensor() then reports a successful match, and
        // the screen answers action 1 with client id c1 and finishes.
        ActivityFingerprint screen = Robolectric.buildActivity(ActivityFingerprint.class).setup().get();
        sensor().authenticationSucceeds();
        assertEquals("1", pageData().getString("action"));
        assertEquals("c1", pageData().getString("clientId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fingerprintScreenAnswersWhenLeftWithBack() throws Exception {
        ActivityFingerprint screen = Robolectric.buildActivity(ActivityFingerprint.class).setup().get();
        // Leaving with back still answers the page, with code 0, instead of leaving it waiting,
        // and then finishes the screen.
        screen.onBackPressed();
        assertEquals("0", new JSONObject(page.text()).getString("code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fingerprintScreenOffersTheOtherLogins() throws Exception {
        ActivityFingerprint screen = Robolectric.buildActivity(ActivityFingerprint.class).setup().get();
        // With gesture_flag unset the gesture option is hidden; the third screen below is built
        // only after the flag is stored.
        assertEquals(View.GONE, screen.findViewById(R.id.gesture_login_lay).getVisibility());
        screen.findViewById(R.id.tv_phone_login).performClick();
        assertEquals("4", pageData().getString("action"));

        // Clears the recorded answers so the next assertion cannot read the phone-login answer.
        page.results.clear();
        screen = Robolectric.buildActivity(ActivityFingerprint.class).setup().get();
        screen.findViewById(R.id.tv_user_login).performClick();
        assertEquals("3", pageData().getString("action"));

        // The flag is stored before this screen is built; the gesture link then starts
        // ActivityGestureLogin and finishes the fingerprint screen rather than answering the page.
        SharePreferenceHelper.saveString(app, "gesture_flag", "1");
        screen = Robolectric.buildActivity(ActivityFingerprint.class).setup().get();
        screen.findViewById(R.id.tv_gesture_login).performClick();
        assertEquals(ActivityGestureLogin.class.getName(), next().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // ActivityGestureLogin and the gesture view

    @Test
    public void gestureScreenMatchAnswersAction2() throws Exception {
        ActivityGestureLogin screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        // Drawing PATTERN matches the stored password, so the screen answers action 2 and
        // finishes.
        draw(screen.findViewById(R.id.cl), PATTERN);
        assertEquals("2", pageData().getString("action"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gestureScreenLocksAfterFiveMisses() throws Exception {
        ActivityGestureLogin screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        GestureView pattern = screen.findViewById(R.id.cl);
        TextView slogan = screen.findViewById(R.id.loginslogen);
        // A two-cell draw fails the four-cell minimum; getErrorTimes still reads 5, so a too-short
        // draw costs no try.
        draw(pattern, 0, 1);
        assertEquals("您的手势密码过于简单，至少4位", slogan.getText().toString());
        assertEquals(5, pattern.getErrorTimes());
        // First wrong four-cell draw: 5 − 1 = 4 tries are left, and GestureUtil's stored count
        // becomes "1".
        draw(pattern, 0, 1, 2, 5);
        assertEquals("手势密码错误，还可以再输入4次", slogan.getText().toString());
        assertEquals("1", GestureUtil.queryGesErrorCount()[0]);
        // Misses 2 through 5 bring the count to five, which brings up the forgetGesture dialog.
        // The main looper is idled so the fragment transaction commits before the lookup.
        for (int miss = 2; miss <= 5; miss++) {
            draw(pattern, 0, 1, 2, 5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("forgetGesture");
        assertNotNull(dialog);
        // The lock-out answers nothing by itself; the answer, code 2 with action 1, comes from the
        // dialog's right button.
        assertTrue(page.results.isEmpty());
        dialog.getDialog().findViewById(R.id.btnRight).performClick();
        assertEquals("2", new JSONObject(page.text()).getString("code"));
        assertEquals("1", pageData().getString("action"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gestureMissesCountAcrossReopeningTheScreens() {
        ActivityGestureLogin screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        draw(screen.findViewById(R.id.cl), 0, 1, 2, 5);
        draw(screen.findViewById(R.id.cl), 0, 1, 2, 5);

        // Two misses on the first screen, then a fresh screen: its first miss already shows 2
        // tries left, so the count outlives the screen instance.
        screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        draw(screen.findViewById(R.id.cl), 0, 1, 2, 5);
        assertEquals("手势密码错误，还可以再输入2次", ((TextView) screen.findViewById(R.id.loginslogen)).getText().toString());

        // ActivityGestureLoginForRaw continues the same stored count: its miss is the fourth
        // overall, leaving 1.
        ActivityGestureLoginForRaw raw = Robolectric.buildActivity(ActivityGestureLoginForRaw.class).setup().get();
        draw(raw.findViewById(R.id.cl), 0, 1, 2, 5);
        assertEquals("手势密码错误，还可以再输入1次", ((TextView) raw.findViewById(R.id.loginslogen)).getText().toString());
    }

    @Test
    public void gestureScreenClosesItsLoginDialogWithTheAnswer() {
        ActivityGestureLogin screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        // login() shows the loading dialog; an APP_LOGIN failure with an empty message is expected
        // to dismiss it and clear the static LoadingDialog.dialog.
        screen.login();
        screen.onFail(UrlConstants.APP_LOGIN, "");
        assertNull(LoadingDialog.dialog);
    }

    @Test
    public void dialogCloseIconClosesTheDialog() {
        ActivityGestureLogin screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        // The right button gets a null listener, so only the close icon can remove the dialog; the
        // looper is idled so the removal is committed before the lookup.
        FragmentDialog dialog = new FragmentDialog.Builder().setContent("手势密码错误").setRightBtn("我知道了", null).build();
        dialog.show(screen, "notice");
        dialog.getDialog().findViewById(R.id.ivColse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("notice"));
    }

    @Test
    public void gestureScreenOffersTheOtherLogins() throws Exception {
        ActivityGestureLogin screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        screen.findViewById(R.id.tv_user_login).performClick();
        assertEquals("3", pageData().getString("action"));

        screen = Robolectric.buildActivity(ActivityGestureLogin.class).setup().get();
        screen.findViewById(R.id.tv_fingerprint_login).performClick();
        assertEquals(ActivityFingerprint.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void settingAPatternNeedsTheSameDrawingTwice() {
        // A new account with no stored pattern. The two-cell draw is too short, and the first
        // valid draw asks for a repeat. A second draw that differs in its last cell (4 instead of
        // 5) is refused, so getPwd stays empty and the screen stays open.
        Intent intent = new Intent(app, ActivitySetGesture.class).putExtra("gesture_account", "13900000000");
        ActivitySetGesture screen = Robolectric.buildActivity(ActivitySetGesture.class, intent).setup().get();
        GestureView pattern = screen.findViewById(R.id.cl);
        TextView warn = screen.findViewById(R.id.tvWarn);
        draw(pattern, 0, 1);
        assertEquals("您的手势密码过于简单，至少4位", warn.getText().toString());
        draw(pattern, 0, 1, 2, 5);
        assertEquals("再次绘制解锁图案", warn.getText().toString());
        draw(pattern, 0, 1, 2, 4);
        assertEquals("两次绘制图案不一致，请重新绘制", warn.getText().toString());
        assertEquals("", GestureUtil.getPwd("13900000000"));
        assertFalse(screen.isFinishing());
    }

    // ShareActivity

    private ActivityController<ShareActivity> share(int shareType, String webUrl) {
        // share_type picks the kind of share. web_desc is the text a type-1 share sends, and
        // web_url carries a link or, for type 4, a Base64 payload. setup() runs create through
        // resume, so the request is sent before the controller returns.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_type", shareType).putExtra("type", 1)
                .putExtra("title_text", "标题").putExtra("web_desc", "描述").putExtra("web_url", webUrl);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    /**
     * Plays an installed WeChat app: the SDK's signature check of it passes, so the SDK checks the
     * request's arguments and starts WeChat with it.
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    public static class WeChatInstalled {
        /**
         * Reports every signature as valid, so the SDK goes on to check the request and start
         * WeChat. The class must also be listed in instrumentedPackages for Robolectric to apply
         * this shadow.
         */
        @Implementation
        protected static boolean validateAppSignatureForPackage(Context context, String packageName, boolean check) {
            return true;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXApiImplComm", shadows = WeChatInstalled.class)
    public void shareScreenSendsEachKindToWeChat() {
        // Counts from a baseline. The type-1 share is checked through the Intent started toward
        // WeChat: rebuilding the request from its extras gives back a text object holding
        // web_desc.
        int before = weChatSends();
        share(1, "");
        Intent toWeChat = next();
        assertNotNull(toWeChat);
        assertEquals("描述", ((WXTextObject) new SendMessageToWX.Req(toWeChat.getExtras()).message.mediaObject).text);
        share(2, "http://127.0.0.1/p");
        share(4, Base64.encodeToString("保单".getBytes(), Base64.NO_WRAP));
        // An 8×8 red PNG, Base64-encoded into MainApplication.shareImage, feeds the first type-3
        // share. The second type-3 share runs with shareImage empty and still sends, so five
        // shares give five sends.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        MainApplication.shareImage = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        share(3, "");
        MainApplication.shareImage = "";
        share(3, "");
        assertEquals(before + 5, weChatSends());

        // An unrecognised share_type 9 finishes the screen without sending anything.
        assertTrue(share(9, "").get().isFinishing());
        assertEquals(before + 5, weChatSends());
    }

    // WeChat's callbacks

    /**
     * The Intent WeChat starts the app's entry activity with to hand back resp.
     */
    private static Intent fromWeChat(BaseResp resp) {
        // The extras mirror a reply from WeChat: the response bundle, the token key, content, SDK
        // version 1, the sending package, and a checksum extra built from those same three values.
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
    }

    @Test
    public void shareScreenKeepsTheFailureWeChatReports() {
        MainApplication.getInstance().initBehindPrivacy();
        ActivityController<ShareActivity> screen = share(1, "");
        // The share screen is paused and stopped, as if WeChat were in front. A user-cancel reply
        // is then delivered to WXEntryActivity, which finishes at once. After the looper is idled
        // and the share screen restarted, it holds result code 4444.
        screen.pause().stop();
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(cancelled)).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        screen.restart().start().resume();
        assertEquals(4444, shadowOf(screen.get()).getResultCode());
    }

    @Test
    public void shareCallbackClosesOnWeChatsAnswer() {
        MainApplication.getInstance().initBehindPrivacy();
        // Built without a reply Intent, the entry activity stays open until onResp receives a
        // success reply, then finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertFalse(entry.isFinishing());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    /**
     * Collects the data string of every WeChatAuthEvent posted while registered; the test
     * registers it only around building the entry activity.
     */
    public static class AuthListener {
        final List<String> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(WeChatAuthEvent event) {
            codes.add(event.getData());
        }
    }

    @Test
    public void authCallbackPostsTheCodeAndMiniProgramCallbackCloses() throws Exception {
        AuthListener listener = new AuthListener();
        EventBus.getDefault().register(listener);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code-2";
        // The wxapi entry activity handles the SendAuth reply during setup; exactly one event is
        // expected, whose data is JSON with code set to the reply's code, and the activity
        // finishes.
        com.talvenix.mss.wxapi.WXEntryActivity entry = Robolectric.buildActivity(com.talvenix.mss.wxapi.WXEntryActivity.class, fromWeChat(auth)).setup().get();
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.codes.size());
        assertEquals("wx-code-2", new JSONObject(listener.codes.get(0)).getString("code"));
        assertTrue(entry.isFinishing());

        // Built without a reply Intent, a mini-program launch reply passed to onResp also closes
        // it.
        entry = Robolectric.buildActivity(com.talvenix.mss.wxapi.WXEntryActivity.class).setup().get();
        entry.onResp(new WXLaunchMiniProgram.Resp());
        assertTrue(entry.isFinishing());
    }

    // the video-doctor SDK's share hooks

    @Test
    public void doctorCardDownloadsItsImageThenSendsTheMiniProgram() throws Exception {
        // A 16×16 blue PNG is served at card.png. Backend.take proves the share fetched it, and
        // the send happens off the test thread, so the test awaits the count.
        Bitmap blue = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        Backend.answer(UrlConstants.MainUrl + "/card.png", png.toByteArray());
        int before = weChatSends();

        new HHWXShareCard().onShareToWXMiniProgram(app, "pages/doctor", "问诊", UrlConstants.MainUrl + "/card.png", "gh_1");
        assertNotNull(Backend.take(UrlConstants.MainUrl + "/card.png"));
        await("card sent", () -> weChatSends() == before + 1);

        // This card fetches no image, so its send is counted immediately.
        new HHWXMiniShareCard().onShareToWXMiniProgram(app, "pages/home", "gh_2");
        assertEquals(before + 2, weChatSends());

        // A text body cannot be decoded as an image. The main looper is idled for half a second of
        // wall time so any late send would show, and the count must stay at two.
        Backend.answer(UrlConstants.MainUrl + "/card.txt", "not an image");
        new HHWXShareCard().onShareToWXMiniProgram(app, "pages/doctor", "问诊", UrlConstants.MainUrl + "/card.txt", "gh_1");
        assertNotNull(Backend.take(UrlConstants.MainUrl + "/card.txt"));
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 2, weChatSends());
    }
}
