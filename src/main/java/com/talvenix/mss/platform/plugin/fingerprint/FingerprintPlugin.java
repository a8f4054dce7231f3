/*
 * Manages fingerprint binding for one account on the device, storing the result in shared
 * preferences. Public entry points (setFingerprint, cancelFingerprint, isFingerprint,
 * isFingerprintSupport, checkFingerprintPwd, checkFingerprintSupport) store their callback in the
 * static fpr. The system authentication callbacks and the dialog later report through
 * setPrintResult to whichever callback was stored last. Set and cancel first validate the JSON
 * arguments and the stored flags, then show the fingerprint dialog, and write or clear the
 * fingerprint_* keys only after it reports success. Because fpr is shared, starting a second check
 * before the first dialog finishes sends the first dialog's outcome to the second caller.
 */
package com.talvenix.mss.platform.plugin.fingerprint;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.talvenix.mss.utils.FingerprintKey;
import com.talvenix.mss.utils.SharePreferenceHelper;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.apache.cordova.utils.StringHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintPlugin {
    private static final String TAG = FingerprintPlugin.class.getName();
    private static KeyStore keyStore;
    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * Callback of the most recent check; every asynchronous outcome in this class is delivered
     * through it, not through the callback passed to the method that started it.
     */
    private static FringerPrintResult fpr = null;
    /**
     * Forwards only a status, always with an empty message, so callers that read msg get "". When
     * fpr is null, for example after isFingerprint(ctx, null), the outcome is dropped silently.
     */
    private static void setPrintResult(ResponseStatusEnum rse){
        if(fpr!=null){
            fpr.fringerResult(rse,"");
        }
    }
    /**
     * Flow: parse args[0] (clientNo, clientId), reject empty values, require device support, then
     * show the dialog. Only a successful dialog writes preferences. Each early failure returns
     * through result right away, so exactly one of fringerResult, fingerNo or fingerDefeated is
     * called before the dialog opens.
     */
    public static void setFingerprint(final Activity cordovaActivity,JSONArray args, final FringerPrintResult result){
        String account = "";
        String clientId = "";
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            Log.d(TAG, "指纹设置: " + jsonObject.toString());
            // getString throws JSONException when the key is absent, so a missing clientNo or
            // clientId ends in the parse-error branch, not in the empty check.
            account = jsonObject.getString("clientNo");//account
            clientId = jsonObject.getString("clientId");
        } catch (JSONException e) {
            result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, "Json数据解析错误");
            return;
        }
        if(StringHelper.isEmpty(account) || StringHelper.isEmpty(clientId)){
            result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, "Account或ClientID为空");
            return;
        }
        // Passing null clears fpr, so the reason for a negative answer is not reported here; the
        // caller only learns "not supported or no screen lock" through fingerNo.
        if(!isFingerprint(cordovaActivity,null)){
            result.fingerNo(ResponseStatusEnum.RESPONSE_FAIL, "不支持指纹识别或者未设置锁屏");
            return;
        }
        final String finalAccount = account;
        final String finalClientId = clientId;

        // The anonymous callback replaces fpr, so the dialog's SUCCESS or FAIL lands in
        // fringerResult below.
        checkFingerprintSupport(cordovaActivity, new FringerPrintResult() {
            @Override
            public void fringerResult(ResponseStatusEnum rse, String msg) {
                if(rse == ResponseStatusEnum.RESPONSE_SUCCESS){
                    String hadFingerFlag = SharePreferenceHelper.getString(cordovaActivity,"fingerprint_flag");
                    //如果本地已设置指纹，不允许再设置
                    if(hadFingerFlag.equals("1")){
                        result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, "已设置指纹");
                    }else{
                        //本地记录指纹标识和账号
                        SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_flag","1");
                        SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_account",finalAccount);
                        //重写保存userAccount
                        SharePreferenceHelper.saveString(cordovaActivity,"user_account",finalAccount);
                        SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_clientId",finalClientId);
                        //手势密码和指纹，一台手机同一时间只能绑定一个账号
                        if(!TextUtils.equals(finalClientId,SharePreferenceHelper.getString(cordovaActivity,"gesture_clientId"))){
                            SharePreferenceHelper.saveString(cordovaActivity,"gesture_flag","0");
                            SharePreferenceHelper.saveString(cordovaActivity,"gesture_clientId","");
                            SharePreferenceHelper.saveString(cordovaActivity,"gesture_account","");
                            SharePreferenceHelper.saveString(cordovaActivity,"gesture_password","");
                        }
                        Map resultData = new HashMap<>();
                        resultData.put("account",finalAccount);
                        resultData.put("clientId",finalClientId);
                        resultData.put("hadFingerFlag","1");
                        result.fingerSuccess(ResponseStatusEnum.RESPONSE_SUCCESS,resultData);
                    }
                }else{
                    // Any non-success status from the dialog, including the cancel button, is
                    // reported as a cancelled setup through fingerDefeated.
                    result.fingerDefeated(ResponseStatusEnum.RESPONSE_FAIL, "取消设置指纹");
                }
            }
            @Override
            public void fingerSuccess(ResponseStatusEnum rse, Map resultData) {
                Map outputData = new HashMap<>();
                outputData.put("hadFingerFlag","0");
                result.fingerSuccess(ResponseStatusEnum.RESPONSE_SUCCESS,outputData);
            }
        });
    }
    /**
     * Undoes setFingerprint. The stored flag must be "1", and the stored account and clientId must
     * both equal the arguments, before the dialog is shown. For example, stored account A1 with
     * argument A2 fails without any prompt.
     */
    public static void cancelFingerprint(final Activity cordovaActivity, JSONArray args, final FringerPrintResult result){
        String account = "";
        String clientId = "";
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            Log.d(TAG, "指纹设置: " + jsonObject.toString());
            account = jsonObject.getString("clientNo");//account
            clientId = jsonObject.getString("clientId");
        } catch (JSONException e) {
            result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, "Json数据解析错误");
            return;
        }
        if(StringHelper.isEmpty(account) || StringHelper.isEmpty(clientId)){
            result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, "Account或ClientID为空");
            return;
        }
        String hadFingerFlag = SharePreferenceHelper.getString(cordovaActivity,"fingerprint_flag");
        //未设置不允许返回成功
        if(hadFingerFlag.equals("1")){
            String fingerPrintAcc =  SharePreferenceHelper.getString(cordovaActivity,"fingerprint_account");
            String fingerPrintClientId =  SharePreferenceHelper.getString(cordovaActivity,"fingerprint_clientId");
            if(fingerPrintAcc.equals(account)&& fingerPrintClientId.equals(clientId)){
                checkFingerprintSupport(cordovaActivity, new FringerPrintResult() {
                    @Override
                    public void fringerResult(ResponseStatusEnum rse, String msg) {
                        if(rse==ResponseStatusEnum.RESPONSE_SUCCESS){
                            //最后将flag设置为未设置
                            SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_flag","0");
                            SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_account","");
                            SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_clientId","");
                            Map resultData = new HashMap<>();
                            resultData.put("hadFingerFlag","0");
                            result.fingerSuccess(ResponseStatusEnum.RESPONSE_SUCCESS,resultData);
                        }else{
                            // msg comes from setPrintResult and is therefore always empty here.
                            result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, msg);
                        }
                    }
                    @Override
                    public void fingerSuccess(ResponseStatusEnum rse, Map resultData) {
                        //最后将flag设置为未设置
                        SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_flag","0");
                        SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_account","");
                        SharePreferenceHelper.saveString(cordovaActivity,"fingerprint_clientId","");
                        result.fingerSuccess(ResponseStatusEnum.RESPONSE_SUCCESS,resultData);
                    }
                });
            }else{
                result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, "服务器传递用户名与当前用户名不一致");
            }
        }else{
            result.fringerResult(ResponseStatusEnum.RESPONSE_FAIL, "未设置指纹");
        }

    }

    /**
     * 判断是否有指纹识别能力
     */
    public static boolean isFingerprint(Context cordovaActivity,FringerPrintResult r) {
        // Overwrites fpr even with null. The system managers are checked in order, and the first
        // failing condition decides the status. No hardware or API below 23 gives
        // NOTSURPORTFRINGERPRINT. No secure lock screen, or no enrolled finger, gives
        // NOTFRINGERPRINT. The callback fires only on the false paths, so on true the caller must
        // answer itself.
        fpr = r;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT);
        }else{
            KeyguardManager keyguardManager = cordovaActivity.getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = cordovaActivity.getSystemService(FingerprintManager.class);
            //不支持指纹 (a device without the sensor has no FingerprintManager)
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT);
            } else if (!keyguardManager.isKeyguardSecure()) {//没有设置锁屏安全方式
                setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTFRINGERPRINT);
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {//尚未设置指纹密码
                setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTFRINGERPRINT);
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断是否有指纹识别能力(通过兼容库判断)
     */
    public static boolean isFingerprintSupport(Context cordovaActivity,FringerPrintResult r) {
        // Same decision order as isFingerprint, but it queries the sensor through the AndroidX
        // compat manager. FingerprintManagerCompat.from returns an instance even when the platform
        // service is absent, so no null test is needed.
        fpr = r;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT);
        }else{
            KeyguardManager keyguardManager = cordovaActivity.getSystemService(KeyguardManager.class);
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(cordovaActivity);
            //不支持指纹
            if (!fingerprintManager.isHardwareDetected()) {
                setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT);
            } else if (!keyguardManager.isKeyguardSecure()) {//没有设置锁屏安全方式
                setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTFRINGERPRINT);
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {//尚未设置指纹密码
                setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTFRINGERPRINT);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts rejected fingers only in FingerprintCallBackAbove28. It rises by one per rejection,
     * stays within 0 to 5, and resets to 0 on an error callback.
     */
    private static int failCount = 0;
    /**
     * 验证指纹密码
     */
    public static void checkFingerprintPwd(CordovaActivity cordovaActivity,FringerPrintResult r) {
        // Authenticates directly with FingerprintManager, without a dialog, crypto object or
        // cancellation signal. A null handler means callbacks run on the main looper. Outcomes
        // reach fpr through FingerprintCallBack.
        fpr = r;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT);
        }else{
            FingerprintManager fingerprintManager = (FingerprintManager) cordovaActivity.getSystemService(cordovaActivity.FINGERPRINT_SERVICE);

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTFRINGERPRINT);
            } else {
                fingerprintManager.authenticate(null, null, 0, new FingerprintCallBack(), null);
            }
        }
    }
    /**
     * 验证指纹支持
     */
    public static void checkFingerprintSupport(Activity cordovaActivity,FringerPrintResult r) {
        // Each call recreates the key named "default_key" and builds a cipher from it. The cipher
        // is wrapped in a CryptoObject so the dialog authenticates against it. The dialog result
        // is asynchronous; this method returns right after show.
        fpr = r;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT);
        }else{
            FingerprintKey fk = new FingerprintKey(DEFAULT_KEY_NAME);
            fk.createKey();
            Cipher cipher = fk.createCipher();
            FingerprintManager.CryptoObject mCryptoObject = new FingerprintManager.CryptoObject(cipher);
            FingerprintDialog dialog = new FingerprintDialog();

            dialog.setmCryptoObject(mCryptoObject);
            // Both cancel-button outcomes map to RESPONSE_FAIL, which is indistinguishable from a
            // failed scan for the caller.
            dialog.setCancelButton(new FingerprintDialog.FingerprintCheckResult() {
                @Override
                public void success() {
                    setPrintResult(ResponseStatusEnum.RESPONSE_FAIL);//点击取消
                }

                @Override
                public void error() {
                    setPrintResult(ResponseStatusEnum.RESPONSE_FAIL);//点击取消
                }
            });

            dialog.setCheckResult(new FingerprintDialog.FingerprintCheckResult() {
                @Override
                public void success() {
                    setPrintResult(ResponseStatusEnum.RESPONSE_SUCCESS);
                }

                @Override
                public void error() {
                    setPrintResult(ResponseStatusEnum.RESPONSE_FAIL);
                }
            });
            dialog.show(cordovaActivity.getFragmentManager(), "");
        }
    }

    /**
     * Maps FingerprintManager events to statuses. onAuthenticationFailed fires for each
     * unrecognised finger while the sensor keeps listening, so fpr may receive several
     * FRINGERPRINTERROR results before a final SUCCESS or error.
     */
    public static class FingerprintCallBack extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_FRINGERPRINTERROR);
        }

        @Override
        public void onAuthenticationFailed() {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_FRINGERPRINTERROR);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            setPrintResult(ResponseStatusEnum.RESPONSE_SUCCESS);
        }
    }


    /**
     * Same mapping as FingerprintCallBack for the AndroidX compat API; help messages are passed to
     * the superclass and not forwarded.
     */
    public static class FingerprintCallBackCompat extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_FRINGERPRINTERROR);
        }

        @Override
        public void onAuthenticationFailed() {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_FRINGERPRINTERROR);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            setPrintResult(ResponseStatusEnum.RESPONSE_SUCCESS);
        }
    }
    /**
     * BiometricPrompt variant. Besides mapping events to statuses, it maintains failCount: each
     * rejected finger adds one up to 5, and a terminal error resets it.
     */
    public static class FingerprintCallBackAbove28 extends BiometricPrompt.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            failCount = 0;
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_FRINGERPRINTERROR);
        }

        @Override
        public void onAuthenticationFailed() {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_FRINGERPRINTERROR);
            if(failCount <5){
                failCount += 1;
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
        }


        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            setPrintResult(ResponseStatusEnum.RESPONSE_SUCCESS);
        }
    }

}
