/*
 * Follows app startup from the splash screen: the privacy consent dialog and its server round
 * trip, and the security check's alert. It then covers nextPage's choice between the network error
 * dialog, the lead page and the ad screen, and the ad screen's countdown. Consent is kept in the
 * privacy preferences and ad data in the cache preferences, so tests store those before building
 * an activity. Server calls go through Backend, with the privacy call encrypted with DES. Tests
 * await replies that arrive off the main thread before asserting.
 */
package com.talvenix.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.talvenix.mss.activity.ActivityLoading;
import com.talvenix.mss.activity.AdsActivity;
import com.talvenix.mss.activity.LeadActivity;
import com.talvenix.mss.activity.MainActivity;
import com.talvenix.mss.activity.WebviewActivity;
import com.talvenix.mss.utils.DESUtil;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.UrlConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Splash and consent, nextPage, the lead page and the ad screen.
 */
public class StartupTest extends AppTestCase {
    /**
     * A one-ad reply used both as the server answer and as cached ad_data. imageTimes "3" sets a
     * three-second countdown, and %s fills imageUrl, left empty for an ad without a link.
     */
    private static final String AD = "{\"code\":\"00\",\"data\":[{\"imagePath\":\"http://127.0.0.1/ad.png\",\"imageTimes\":\"3\",\"imageUrl\":\"%s\",\"imageName\":\"春季活动\"}]}";

    private final Context app = RuntimeEnvironment.getApplication();

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the message of the most recent dialog; a ClassCastException fails the test if that
     * dialog is not an AlertDialog.
     */
    private static String latestAlertMessage() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Stores consent as given, so the splash asks the server to confirm instead of opening with
     * the consent dialog.
     */
    private void returningUser() {
        new SPUtil(app, "privacy").putBoolean("isAgreePrivacy", true);
    }

    /**
     * nextPage as checkSecurity calls it once every check has passed: the certificate check refuses
     * every install under Robolectric, so these tests begin behind it.
     */
    private static ActivityLoading behindTheSecurityCheck() {
        // isGoOn is set before nextPage is called directly, skipping the checks that would
        // otherwise run first.
        ActivityLoading activity = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        ReflectionHelpers.setField(activity, "isGoOn", true);
        ReflectionHelpers.callInstanceMethod(activity, "nextPage");
        return activity;
    }

    @Test
    public void firstRunConsentAgreedRunsTheCertificateCheck() throws Exception {
        // The server confirms with data "1"; tapping agree posts the consent, then the security
        // check shows its "被篡改" alert and no activity starts.
        Backend.answerDes(UrlConstants.GET_READ_PRIVACY, "{\"code\":\"00\",\"data\":\"1\"}");
        ActivityLoading activity = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) consent.findViewById(R.id.tv_msg)).getText().toString().contains("《隐私政策》"));

        consent.findViewById(R.id.btn_postive).performClick();
        RecordedRequest request = Backend.take(UrlConstants.GET_READ_PRIVACY);
        // The request body is DES-encrypted; once decrypted it is JSON whose result field is Y for
        // agreement.
        JSONObject body = new JSONObject(DESUtil.decrypt(request.getBody().readUtf8(), "CHANGEME"));
        assertEquals("Y", body.getString("result"));
        // The security alert appears only after the reply arrives, so the test waits until a
        // dialog other than consent is the latest.
        await("security dialog", () -> ShadowDialog.getLatestDialog() != consent);

        assertTrue(new SPUtil(app, "privacy").getBoolean("isAgreePrivacy", false));
        assertTrue(latestAlertMessage().contains("被篡改"));
        assertNull(next(activity));
    }

    @Test
    public void consentTextOpensPrivacyPageAndDisagreeCloses() {
        ActivityLoading activity = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Tapping the message opens WebviewActivity without closing consent; disagree then
        // finishes the splash and leaves consent unstored.
        consent.findViewById(R.id.tv_msg).performClick();
        assertEquals(WebviewActivity.class.getName(), next(activity).getComponent().getClassName());

        consent.findViewById(R.id.btn_negative).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(new SPUtil(app, "privacy").getBoolean("isAgreePrivacy", false));
    }

    @Test
    public void returningUserConfirmedByServerRunsTheCertificateCheck() throws Exception {
        returningUser();
        // Here data is the number 1 rather than the string "1", and it is still taken as
        // confirmed.
        Backend.answerDes(UrlConstants.GET_READ_PRIVACY, "{\"code\":\"00\",\"data\":1}");
        ActivityLoading activity = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        await("security dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(latestAlertMessage().contains("被篡改"));
        assertNull(next(activity));
    }

    @Test
    public void returningUserNotConfirmedSeesConsentAgain() throws Exception {
        returningUser();
        // data "0" means not confirmed: the consent dialog with its agree button appears again
        // despite the stored consent.
        Backend.answerDes(UrlConstants.GET_READ_PRIVACY, "{\"code\":\"00\",\"data\":\"0\"}");
        Robolectric.buildActivity(ActivityLoading.class).setup();
        await("consent dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_postive));
    }

    @Test
    public void unreachableServerStillRunsTheCertificateCheck() throws Exception {
        returningUser();
        // A failed privacy call still leads to the security alert; idling two more seconds shows
        // that no delayed navigation follows.
        Backend.fail(UrlConstants.GET_READ_PRIVACY);
        ActivityLoading activity = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        await("security dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(latestAlertMessage().contains("被篡改"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next(activity));
    }

    @Test
    public void nextPageWithNetworkGoesToLeadPage() {
        ActivityLoading activity = behindTheSecurityCheck();
        // With a network and no isFirstLogin in the cache, nextPage starts LeadActivity within a
        // second and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LeadActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkNextPageShowsTheErrorDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: nextPage shows the error dialog, whose positive button opens system
        // settings and leaves the splash open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityLoading activity = behindTheSecurityCheck();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(Settings.ACTION_SETTINGS, next(activity).getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cachedAdsAreRefreshedBeforeChoosingTheAdScreen() throws Exception {
        // With isFirstLogin "1", nextPage fetches ads. The stale ad_data must be replaced by the
        // fresh reply before AdsActivity is chosen, and the request body carries type "3".
        SPUtil cache = new SPUtil(app, "cache");
        cache.putString("isFirstLogin", "1");
        cache.putString("ad_data", "old");
        String ads = String.format(AD, "");
        Backend.answer(UrlConstants.BASEIMAGE_URL, ads);
        ActivityLoading activity = behindTheSecurityCheck();
        await("ad screen", activity::isFinishing);

        assertEquals(AdsActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("春季活动", new JSONObject(cache.getString("ad_data", "")).getJSONArray("data").getJSONObject(0).getString("imageName"));
        assertEquals("3", new JSONObject(Backend.take(UrlConstants.BASEIMAGE_URL).getBody().readUtf8()).getString("type"));
    }

    @Test
    public void noAdsLeadToTheLeadPageAndClearTheCache() throws Exception {
        SPUtil cache = new SPUtil(app, "cache");
        cache.putString("isFirstLogin", "1");
        cache.putString("ad_data", "old");
        // An empty ad list clears ad_data to an empty string and routes to the lead page.
        Backend.answer(UrlConstants.BASEIMAGE_URL, "{\"code\":\"00\",\"data\":[]}");
        ActivityLoading activity = behindTheSecurityCheck();
        await("lead page", activity::isFinishing);

        assertEquals(LeadActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("", cache.getString("ad_data", "x"));
    }

    @Test
    public void leadPageMarksTheFirstLoginAndOpensMain() {
        LeadActivity activity = Robolectric.buildActivity(LeadActivity.class).setup().get();
        // The lead page writes isFirstLogin "1", the value the ad tests set by hand, then opens
        // main and finishes.
        assertEquals("1", new SPUtil(app, "cache").getString("isFirstLogin", "0"));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adScreenCountsDownThenOpensMainOnce() {
        // With imageTimes 3, the label reads "2  跳过" after one second and "0  跳过" after three.
        // Main opens at four seconds and is not started again afterwards.
        new SPUtil(app, "cache").putString("ad_data", String.format(AD, ""));
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        TextView jump = activity.findViewById(R.id.btn_jump);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2  跳过", jump.getText().toString());
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0  跳过", jump.getText().toString());
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(next(activity));
    }

    @Test
    public void adScreenWithoutAnAdOpensMain() {
        SPUtil cache = new SPUtil(app, "cache");
        // A reply code other than "00" and an empty list each open main immediately.
        cache.putString("ad_data", "{\"code\":\"01\",\"data\":[]}");
        AdsActivity failed = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(failed).getComponent().getClassName());

        cache.putString("ad_data", "{\"code\":\"00\",\"data\":[]}");
        AdsActivity empty = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(empty).getComponent().getClassName());
    }

    @Test
    public void skipStopsTheCountdown() {
        new SPUtil(app, "cache").putString("ad_data", String.format(AD, ""));
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // Skip opens main; idling five more seconds shows the countdown no longer starts anything.
        activity.findViewById(R.id.btn_jump).performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next(activity));
    }

    @Test
    public void tappingAnAdWithALinkOpensItInMain() {
        new SPUtil(app, "cache").putString("ad_data", String.format(AD, "http://127.0.0.1/spring"));
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // Tapping the ad passes its link and name to main as ad_url and ad_name, finishes the
        // screen, and the countdown then starts nothing.
        activity.findViewById(R.id.iv_ad_img).performClick();
        Intent intent = next(activity);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/spring", intent.getStringExtra("ad_url"));
        assertEquals("春季活动", intent.getStringExtra("ad_name"));
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next(activity));
    }
}
