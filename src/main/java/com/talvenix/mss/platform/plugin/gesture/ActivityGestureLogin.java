/*
 * Gesture-pattern unlock screen that checks a drawn pattern against one saved in shared
 * preferences. It reports the outcome as JSON through LoginCheckPlugin.context.success and then
 * closes. onCreate loads the saved mobile, avatar and client id, restores today's miss count, and
 * sets up the GestureView with the saved pattern value and the attempts that remain. The view's
 * completion listener then handles a correct draw, counts each miss, and locks out after five
 * misses. The text buttons either open the fingerprint screen or report an action code for another
 * login method, while the Volley callbacks store session values from an app-login response and
 * post a page refresh on the EventBus.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talvenix.mss.R;
import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.base.AppLoginDataBean;
import com.talvenix.mss.base.GeneralDataBean;
import com.talvenix.mss.bean.LoginResult;
import com.talvenix.mss.event.FreshEvent;
import com.google.gson.Gson;
import com.talvenix.mss.platform.api_cordova.LoginCheckPlugin;
import com.talvenix.mss.platform.plugin.fingerprint.ActivityFingerprint;
import com.talvenix.mss.utils.LoadingDialog;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.ToastUtils;
import com.talvenix.mss.utils.UrlConstants;
import com.talvenix.mss.volleyUtils.VolleyAsyncHttpCallBack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sensetime.liveness.motion.util.ToastUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGestureLogin extends FragmentActivity implements View.OnClickListener, VolleyAsyncHttpCallBack {

    private static final String TAG =  ActivityGestureLogin.class.getName();

    TextView tvLoginTitle, tvLoginName, tv_fingerprint_login, tv_phone_login, tv_user_login, mTvSlogen;
    LinearLayout fingerprint_login_lay;
    ImageView loginUserHeaderImg;
    /**
     * account holds the saved mobile shown on screen; hideMobile is its masked copy, which is
     * passed to the fingerprint screen.
     */
    private String account,hideMobile ="";
    private String regId = "";
    private String userHeader = "";
    private boolean isLogin;
    LoadingDialog dialog;
    private Intent intentData;
    private String clientId = "";
    private String backH5Code = "0";
    private String backMsg = "";
    /**
     * Misses recorded today, restored in onCreate; 5 minus this value is the attempt budget given
     * to the GestureView.
     */
    private int errCount = 0;
    /**
     * Time of the last recorded miss, compared with today's midnight to decide whether the count
     * belongs to an earlier day.
     */
    private long errTime = 0;
    private LoginResult.ResponseBodyBean bodyBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_gesture_activity_loginlock);
        // Views must be bound here, because the preference values loaded below are written into
        // them.
        initView();
        // Client id used by the other-login callbacks; the gesture success and failure paths read
        // gesture_clientId instead.
        clientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_clientId");
        userHeader = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_headImageUrl");
        account = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"new_mobile");
        hideMobile = account;
        // Masks the fourth to seventh characters, e.g. 12345678901 becomes "123 **** 8901"; a
        // value of 7 or fewer characters passes through unmasked.
        if (!TextUtils.isEmpty(hideMobile)&&hideMobile.length()>7){
            hideMobile = hideMobile.substring(0,3)+" **** "+hideMobile.substring(7);
        }
        RequestOptions options = RequestOptions.circleCropTransform();
        options.placeholder(R.mipmap.icon_login_user_header)
                .error(R.mipmap.icon_login_user_header);
        Glide.with(this).load(userHeader)
                .centerCrop()
                .apply(options)
                .into(loginUserHeaderImg);

               // Shows the unmasked account, not hideMobile.
               tvLoginName.setText("(" + account + ")");

        tvLoginName.setVisibility(View.VISIBLE);


        tv_fingerprint_login.setOnClickListener(this);
        tv_phone_login.setOnClickListener(this);
        tv_user_login.setOnClickListener(this);

        // Today's midnight (hour, minute and second set to zero) marks the start of the current
        // day for the miss counter.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // The saved count of misses and the time of the last one (GestureUtil.updateGesErrorCount).
        String[] errRecord = GestureUtil.queryGesErrorCount();
        // With fewer than two stored parts, both values stay 0, so the midnight check below always
        // resets the count.
        if (errRecord.length > 1) {
            errCount = Integer.parseInt(errRecord[0]);
            errTime = Long.parseLong(errRecord[1]);
        }
        // A miss recorded before midnight belongs to an earlier day. A last miss yesterday at
        // 23:50 gives a positive difference, so the count is cleared and five attempts are
        // offered; a miss at 09:00 today gives a negative difference and the count is kept.
        if (calendar.getTimeInMillis() - errTime > 0) {
            GestureUtil.resetGesErrorCount();
            errCount = 0;
        }
        final GestureView cl = (GestureView) findViewById(R.id.cl);
        cl.setMd5Pwd(GestureUtil.getPwd(SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_account")));// 预设密码
        // E.g. two misses stored today leave 3 attempts.
        cl.setErrorTimes(5 - errCount);// 预设失败次数
        cl.setStatus(1);// 预设为默认的正确状态的小图标
        cl.setShow(false);
        cl.setOnCompleteListener(new GestureView.OnCompleteListener() {
            JSONObject backH5Data = new JSONObject();

            @Override
            public void onComplete(int[] indexs) {
                // The stored miss count is cleared on every completed draw, before the pattern is
                // even compared.
                GestureUtil.resetGesErrorCount();
                String accountMod = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_account");
                String clientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_clientId");
                // The expected pattern is stored under a key equal to the saved gesture account,
                // and it is compared with the string GestureUtil.indexs2String builds from the
                // drawn indexes; a mismatch does nothing here.
                if (SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),accountMod).equals(GestureUtil.indexs2String(indexs))) {
                    JSONObject callbackObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    try {
                        // Success result: code "1" with action "2" and the client id saved for the
                        // gesture account, after which the screen closes.
                        dataObject.put("action","2");
                        dataObject.put("clientId",clientId);
                        dataObject.put("haveUser","1");
                        callbackObject.put("code","1");
                        callbackObject.put("data",dataObject);
                        callbackObject.put("msg","校验通过");
                        LoginCheckPlugin.context.success(callbackObject);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                     }
                }
            }

            @Override
            public void onError(boolean isMin) {
                // The attempts remaining, so 5 - errorTimesLeft is the number of failures used.
                // With 3 left, 2 is persisted and the message shows 3.
                int errorTimesLeft = cl.getErrorTimes();
                // isMin marks a pattern with too few points; it shows a warning but records no
                // miss.
                if(isMin){
                    mTvSlogen.setText("您的手势密码过于简单，至少4位");
                    mTvSlogen.setTextColor(Color.RED);
                    ToastUtils.showText("您的手势密码过于简单，至少4位");
                }else{
                    // While attempts remain, the used count is persisted, so reopening the screen
                    // the same day resumes from it.
                    if (cl.getErrorTimes() > 0){
                        GestureUtil.updateGesErrorCount(5 - errorTimesLeft);
                        mTvSlogen.setText("手势密码错误，还可以再输入"+errorTimesLeft+"次");

                        mTvSlogen.setTextColor(Color.RED);

                        ToastUtils.showText("手势密码错误");
                    }else{
                        mTvSlogen.setText("手势密码输入错误次数超过5次，请重新登录！");
                        mTvSlogen.setTextColor(Color.RED);
                        // Blanks the preference stored under the mobile-number key before the
                        // lockout dialog appears.
                        SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(),account, "");
                        FragmentDialog.Builder b =new FragmentDialog.Builder();
                        b.setTitle("手势密码错误")
                                .setContent("手势密码输入错误次数超过5次，请重新登录！")
                                .setRightBtn("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the dialog button reports the lockout, so the screen stays
                                // open until the button is tapped.
                                goFailGesture();
                            }
                        })
                                .build()
                                .show(ActivityGestureLogin.this,"forgetGesture");
                    }
                }
            }

        });


    }

    /**
     * Reports five failed draws with code "2" and action "1", using the client id saved for the
     * gesture account, then closes the screen.
     */
    private void goFailGesture(){
        String clientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"gesture_clientId");
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            jsonObject.put("code","2");
            dataObject.put("action","1");
            dataObject.put("clientId",clientId);
            dataObject.put("haveUser","1");
            jsonObject.put("data",dataObject);
            jsonObject.put("msg","手势失败5次");
            LoginCheckPlugin.context.success(jsonObject);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views from the layout set in onCreate; the fingerprint row is visible only when
     * the fingerprint_flag preference is exactly "1".
     */
    private void initView() {
        tvLoginTitle = (TextView) findViewById(R.id.login_title);
        tvLoginName = (TextView) findViewById(R.id.login_num);
        tv_fingerprint_login = (TextView) findViewById(R.id.tv_fingerprint_login);
        tv_user_login = (TextView) findViewById(R.id.tv_user_login);
        tv_phone_login = (TextView) findViewById(R.id.tv_phone_login);
        loginUserHeaderImg = (ImageView) findViewById(R.id.login_user_header_img);
        fingerprint_login_lay = (LinearLayout) findViewById(R.id.fingerprint_login_lay);
        // 顶部的提示消息
        mTvSlogen = (TextView) findViewById(R.id.loginslogen);
        mTvSlogen.setText("请绘制手势密码");
        if(TextUtils.equals(SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(),"fingerprint_flag"),"1")){
            fingerprint_login_lay.setVisibility(View.VISIBLE);
        }else {
            fingerprint_login_lay.setVisibility(View.GONE);
        }


    }


    /**
     * Shows the loading dialog; onSuccess and onFail dismiss it for the app-login URL, so they
     * rely on this having run first.
     */
    public void login() {
        dialog=LoadingDialog.createDialog(this);
        dialog.setMessage("登录中...");
        dialog.show();
    }

    /**
     * 检查存储写入权限
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }



    /**
     * Each option ends this screen; only the fingerprint choice opens another activity instead of
     * reporting to the plugin callback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_fingerprint_login) {
                // Passes the masked mobile, not the raw account.
                Intent intent = new Intent(this,ActivityFingerprint.class);
                intent.putExtra("headImageUrl",userHeader);
                intent.putExtra("mobile",hideMobile);
                startActivity(intent);
                finish();
        } else if (id == R.id.tv_phone_login) {
                JSONObject callbackObject = new JSONObject();
                JSONObject dataObject = new JSONObject();
                try {
                    // Action "4" reports the phone-login option and action "3" below reports the
                    // user-login option, both with the client id read from new_clientId in
                    // onCreate.
                    dataObject.put("action","4");
                    dataObject.put("clientId",clientId);
                    callbackObject.put("code","1");
                    callbackObject.put("data",dataObject);
                    callbackObject.put("msg","其他方式登录");
                    LoginCheckPlugin.context.success(callbackObject);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        } else if (id == R.id.tv_user_login) {
                JSONObject callbackObject = new JSONObject();
                JSONObject dataObject = new JSONObject();
                try {
                    dataObject.put("action","3");
                    dataObject.put("clientId",clientId);
                    callbackObject.put("code","1");
                    callbackObject.put("data",dataObject);
                    callbackObject.put("msg","其他方式登录");
                    LoginCheckPlugin.context.success(callbackObject);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Posts on the default EventBus rather than sending an Android broadcast; page_flag 1 follows
     * a successful login and 2 follows a rejected one.
     */
    private void sendLoginPageRefreshBroadcast(int page_flag){
        FreshEvent freshEvent = new FreshEvent();
        freshEvent.setPage_flag(page_flag);
        EventBus.getDefault().post(freshEvent);
    }

    @Override
    public void onSuccess(String url, String responseString) {
        // Responses for any other URL are ignored.
        if (TextUtils.equals(url, UrlConstants.APP_LOGIN)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Session values are stored from the parsed body, and the raw response is kept under
            // login_all_data.
            AppLoginDataBean appLoginData = new Gson().fromJson(responseString, AppLoginDataBean.class);
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "login_clientId", appLoginData.getClientId());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "token", appLoginData.getToken());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "client_num", appLoginData.getClientNo());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "is_eject", appLoginData.getIsEject());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "login_all_data", responseString);
            sendLoginPageRefreshBroadcast(1);
            finish();

        }
    }

    @Override
    public void onFail(String url, String error) {

        if (TextUtils.equals(url, UrlConstants.APP_LOGIN)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (TextUtils.equals(url, UrlConstants.APP_LOGIN)) {
            // For the app-login URL, an empty error only dismisses the dialog and leaves the
            // screen open.
            if (!TextUtils.isEmpty(error)){
                GeneralDataBean bean = new Gson().fromJson(error, GeneralDataBean.class);
                // Codes 06 to 10 switch gesture login off by writing gesture_flag "0" and ask the
                // login page to refresh with flag 2; any other code only shows the failure toast
                // before closing.
                if (TextUtils.equals(bean.getCode(), "08") ||TextUtils.equals(bean.getCode(), "09")
                        ||TextUtils.equals(bean.getCode(), "06")||TextUtils.equals(bean.getCode(), "07")
                        ||TextUtils.equals(bean.getCode(), "10")) {
                    SharePreferenceHelper.saveString(ActivityGestureLogin.this,"gesture_flag", "0");
                    sendLoginPageRefreshBroadcast(2);
                }
                ToastUtil.show(this, "登录失败");
                finish();
            }
        }
    }
}
