/*
 * Unlocks the app with a saved gesture pattern, then signs in over the network. onCreate restores
 * today's miss count from GestureUtil and clears it once the last miss is older than local
 * midnight. It then gives the GestureView the value from GestureUtil.getPwd and the number of
 * tries left. A finished pattern that matches the stored string posts APP_LOGIN with this activity
 * as the callback. onSuccess saves the returned login fields and finishes with
 * MainActivity.GESTURE_LOGIN_RESULT, while onFail, the skip row and the lock-out dialog finish
 * with result code 4444.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talvenix.mss.R;
import com.talvenix.mss.activity.MainActivity;
import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.base.AppLoginDataBean;
import com.talvenix.mss.base.GeneralDataBean;
import com.talvenix.mss.bean.LoginResult;
import com.google.gson.Gson;
import com.talvenix.mss.utils.LoadingDialog;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.ToastUtils;
import com.talvenix.mss.utils.UrlConstants;
import com.talvenix.mss.volleyUtils.VolleyAsyncHttpCallBack;
import com.talvenix.mss.volleyUtils.VolleyNetworkUtil;
import com.sensetime.liveness.motion.util.ToastUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGestureLoginForRaw extends FragmentActivity implements View.OnClickListener, VolleyAsyncHttpCallBack {
    /**
     * Action string sent by sendLoginPageRefreshBroadcast after certain login failures, so any
     * receiver registered for it can refresh its login page.
     */
    public static final String action = "refresh.login.broadcast.action";

        TextView tvLoginTitle;     //标题
        TextView tvLoginName;   //账号
        private TextView off_line;//离线登录
        TextView mTvSlogen;     //标语
        private boolean isLogin;
        private String account;
          TextView tvForgetGesPwd;//忘记密码
            TextView tvChangeLoginType;//切换账号
    LoadingDialog dialog;

    private LoginResult.ResponseBodyBean bodyBean;
    /**
     * Misses so far today, restored in onCreate; the view is given 5 minus this as its tries left.
     */
    private int errCount = 0;//手势密码错误次数
    /**
     * Time of the last recorded miss, compared in onCreate with today's local midnight to decide
     * whether the count carries over.
     */
    private long errTime = 0;//手势密码错误登录次数时间记录
    private String hideMobile = "";
    private String regId = "";
    private Intent intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_gesture_activity_loginlock_for_raw);
        initView();
        // Used for the greeting and as the preference key blanked on lock-out or a forgotten
        // gesture; it comes from the intent's account extra, not from the saved gesture_account.
        account = getIntent().getStringExtra("account");
        String mobile = "130****0000";
        hideMobile = mobile;
        if (!TextUtils.isEmpty(mobile)){
            // Keeps the first three and last four characters around a fixed mask, so "130****0000"
            // becomes "130 **** 0000".
            hideMobile = mobile.substring(0, 3) + " **** " + mobile.substring(mobile.length() - 4);
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The hour runs from 0 to 23: 1–5 and 23 give early morning, 6–11 morning, 12 noon, 13–16
        // afternoon, 17–18 dusk, and 19–22 plus 0 fall to evening. For hour 0, both hour>0 and
        // hour>22 are false and no later test matches, so it lands in the last branch. Without an
        // account the greeting uses a generic address, otherwise the account is appended.
        if (TextUtils.isEmpty(account)) {
            if(hour>0&&hour<6||hour>22){//[1~6)、23点 凌晨
                tvLoginTitle.setText("亲爱的，凌晨好");
            }
            else if(hour>5&&hour<12){//[6~12)上午
                tvLoginTitle.setText("亲爱的，上午好");
            }else if(hour==12){ //中午
                tvLoginTitle.setText("亲爱的，中午好");
            }else if(hour>12&&hour<17){//[13~17)下午
                tvLoginTitle.setText("亲爱的，下午好");
            } else if(hour>16&&hour<19){ //[17~19)傍晚
                tvLoginTitle.setText("亲爱的，傍晚好");
            } else {//其余时间 晚上
                tvLoginTitle.setText("亲爱的，晚上好");
            }
        } else {
            if(hour>0&&hour<6||hour>22){//[1~6)、23点 凌晨
                tvLoginTitle.setText("凌晨好,"+account);
            }
            else if(hour>5&&hour<12){//[6~12)上午
                tvLoginTitle.setText("上午好,"+account);
            }else if(hour==12){ //中午
                tvLoginTitle.setText("中午好,"+account);
            }else if(hour>12&&hour<17){//[13~17)下午
                tvLoginTitle.setText("下午好,"+account);
            } else if(hour>16&&hour<19){ //[17~19)傍晚
                tvLoginTitle.setText("傍晚好,"+account);
            } else {//其余时间 晚上
                tvLoginTitle.setText("晚上好,"+account);
            }
        }
        tvLoginName.setText(hideMobile);
        // INVISIBLE hides the masked number but keeps its space in the layout.
        tvLoginName.setVisibility(View.INVISIBLE);
        tvForgetGesPwd.setOnClickListener(this);
        tvChangeLoginType.setOnClickListener(this);

        // Today's local midnight, built from the current time by zeroing hour, minute and second.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        // The saved count of misses and the time of the last one (GestureUtil.updateGesErrorCount).
        String[] errRecord = GestureUtil.queryGesErrorCount();
        // Only a record with at least two parts is parsed; otherwise the count and time keep their
        // 0 defaults.
        if (errRecord.length > 1) {
            errCount = Integer.parseInt(errRecord[0]);
            errTime = Long.parseLong(errRecord[1]);
        }
        // A positive gap means the last miss came before today's midnight, so the stored count is
        // cleared and a fresh day starts; with no record errTime is 0 and the gap is the whole of
        // midnight's epoch time, so it resets.
        long between = calendar1.getTimeInMillis() - errTime;
        if (between > 0) {
            GestureUtil.resetGesErrorCount();
            errCount = 0;
        }
        GestureView gv = (GestureView) this.findViewById(R.id.cl);
        gv.setMd5Pwd(GestureUtil.getPwd(
                SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_account")));
        // For example, two misses earlier today leave the view 3 tries.
        gv.setErrorTimes(5 - errCount);
        gv.setStatus(1);
        gv.setShow(false);
        gv.setOnCompleteListener(new GestureView.OnCompleteListener() {
            @Override
            public void onComplete(int[] index) {

                // The saved miss count is cleared as soon as the view reports a completed pattern,
                // before the stored string is compared below.
                GestureUtil.resetGesErrorCount();
                String phoneNum = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_account");
                //clientId
                String clientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_clientId");
                // The stored pattern is read from the preference whose key is the saved
                // gesture_account value, the same key ActivitySetGesture reads back as the
                // password after saving.
                String gesture = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_account"));

                // A pattern whose index string differs from the stored one ends here with no
                // dialog and no request.
                if(!gesture.equals(GestureUtil.indexs2String(index))){
                    return;
                }
                // The loading dialog is created on this path; onSuccess and onFail dismiss it when
                // the response arrives.
                dialog = LoadingDialog.createDialog(ActivityGestureLoginForRaw.this);
                dialog.setRlRootHasImgBg(false);
                dialog.setMessage("拼命加载中");
                dialog.show();

                // The body carries the saved account as licenceNo and the stored pattern string in
                // both password and patternLock; the remaining fields are fixed values.
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("licenceNo", phoneNum);
                    jsonParams.put("clientId", clientId);
                    jsonParams.put("type", 1);
                    jsonParams.put("password", gesture);
                    //patternLock 手势密码
                    jsonParams.put("patternLock", gesture);
                    jsonParams.put("source", 1);
                    jsonParams.put("loginType", 3);
                    jsonParams.put("name", "");
                } catch (JSONException e) {
                }

                // The response comes back to this activity's onSuccess or onFail, with APP_LOGIN
                // as the url.
                try {
                    new VolleyNetworkUtil(ActivityGestureLoginForRaw.this, UrlConstants.APP_LOGIN,
                            null, jsonParams, 1, ActivityGestureLoginForRaw.this)
                            .postDesDecode();
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(boolean short4) {
                // Read once before branching; it is both the count shown to the user and the basis
                // of the stored miss count.
                int errorTimesLeft = gv.getErrorTimes();
                // A too-short pattern only shows a warning and leaves the stored miss count alone.
                if (short4) {
                    mTvSlogen.setText("您的手势密码过于简单，至少4位");
                    mTvSlogen.setTextColor(Color.RED);
                    ToastUtils.showText("您的手势密码过于简单，至少4位");
                } else {
                    if (gv.getErrorTimes() > 0) {
                        // Stores misses as 5 minus the tries left, so 3 tries left records 2,
                        // which onCreate reads back on the next launch that same day.
                        GestureUtil.updateGesErrorCount(5 - errorTimesLeft);
                        mTvSlogen.setText("手势密码错误，还可以再输入" + errorTimesLeft + "次");
                        mTvSlogen.setTextColor(Color.RED);
                        ToastUtils.showText("手势密码错误");
                    } else {
                        // With no tries left, the pattern stored under the intent's account key is
                        // blanked, and the dialog's only button finishes with result 4444.
                        mTvSlogen.setText("手势密码输入错误次数超过5次，请重新登录！");
                        mTvSlogen.setTextColor(Color.RED);
                        SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), account, "");
                        new FragmentDialog.Builder()
                                .setTitle("手势密码错误")
                                .setContent("手势密码输入错误次数超过5次，请重新登录！")
                                .setRightBtn("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setResult(4444);
                                        finish();
                                    }
                                }).build().show(ActivityGestureLoginForRaw.this, "forgetGesture");
                    }
                }

            }

        });
    }

    /**
     * Binds the views, sets the neutral prompt and wires the skip row to leave with result 4444.
     * setViewGone then hides the offline, switch, forget and title views, so their click listeners
     * fire only if something shows them again.
     */
    private void initView() {
        tvLoginTitle = (TextView) findViewById(R.id.login_title);
        tvLoginName = (TextView) findViewById(R.id.login_num);
        tvForgetGesPwd = (TextView) findViewById(R.id.tvForgetGesPwd);
        tvChangeLoginType = (TextView) findViewById(R.id.tvChangeLoginType);
        mTvSlogen = (TextView) findViewById(R.id.loginslogen);
        mTvSlogen.setText("请用手势解锁");
        mTvSlogen.setTextColor(Color.BLACK);
        off_line = (TextView) findViewById(R.id.off_line);
        off_line.setOnClickListener(this);
        RelativeLayout rl_skip = (RelativeLayout) findViewById(R.id.rl_skip);
        rl_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(4444);
                finish();
            }
        });

        setViewGone();
    }

    private void setViewGone() {
        off_line.setVisibility(View.GONE);
        tvChangeLoginType.setVisibility(View.GONE);
        tvForgetGesPwd.setVisibility(View.GONE);
        tvLoginTitle.setVisibility(View.GONE);
    }

    /**
     * 登录
     */
    public void login() {
        dialog = LoadingDialog.createDialog(this);
        dialog.setMessage("登录中...");
        dialog.show();
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvChangeLoginType:
                new FragmentDialog.Builder()
                        .setTitle("更换账号")
                        .setContent("确认退出当前账号,使用其他账号登录？")
                        .setLeftBtn("取消", null)
                        .setLeftNegative()
                        .setRightBtn("更换账号", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isLogin) {
                                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), account, "");
                                }
                                finish();
                            }
                        })
                        .build().show(this, "forgetGesture");
                break;
            case R.id.tvForgetGesPwd:
                new FragmentDialog.Builder()
                        .setTitle("忘记手势密码")
                        .setContent("忘记手势密码需重新登录，登录后可重新绘制新手势密码。")
                        .setLeftBtn("取消", null)
                        .setLeftNegative()
                        .setRightBtn("重新登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), account, "");
                                finish();
                            }
                        })
                        .build().show(this, "forgetGesture");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void sendLoginPageRefreshBroadcast(int page_flag) {
        // The intent carries only the action string, with no extras.
        sendBroadcast(new Intent(action));
    }

    @Override
    public void onSuccess(String url, String response) {
        // Closes the dialog opened in onComplete before the url is checked.
        if(dialog.isShowing()) dialog.dismiss();
        //登录成功 记录返回字段
        if (TextUtils.equals(url, UrlConstants.APP_LOGIN)) {
            // The whole response is kept under login_all_data, alongside the separate clientId,
            // token, client number and is_eject fields. The caller then receives
            // MainActivity.GESTURE_LOGIN_RESULT.
            AppLoginDataBean appLoginDataBean = new Gson().fromJson(response, AppLoginDataBean.class);
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "login_clientId", appLoginDataBean.getClientId());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "token", appLoginDataBean.getToken());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "client_num", appLoginDataBean.getClientNo());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "is_eject", appLoginDataBean.getIsEject());
            SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "login_all_data", response);
            setResult(MainActivity.GESTURE_LOGIN_RESULT);
            finish();
        }


    }

    @Override
    public void onFail(String url, String message) {
        // Only an APP_LOGIN failure closes the dialog; with an empty message the dialog closes,
        // but the activity stays open and no toast is shown.
        if (TextUtils.equals(url, UrlConstants.APP_LOGIN)) if(dialog.isShowing()) dialog.dismiss();
        if (TextUtils.equals(url, UrlConstants.APP_LOGIN) && !TextUtils.isEmpty(message)) {
                GeneralDataBean dataBean = new Gson().fromJson(message, GeneralDataBean.class);
                // For codes 06 through 10, the gesture flag is set to 0 and the refresh broadcast
                // goes out. Every other code skips that step but still shows the toast and
                // finishes with 4444.
                if (TextUtils.equals(dataBean.getCode(), "08") || TextUtils.equals(dataBean.getCode(), "09")
                        || TextUtils.equals(dataBean.getCode(), "06")
                        ||TextUtils.equals(dataBean.getCode(), "07")
                        ||TextUtils.equals(dataBean.getCode(), "10")) {
                    SharePreferenceHelper.saveString(this, "gesture_flag", "0");
                    sendLoginPageRefreshBroadcast(2);
                }
                ToastUtil.show(this, "登录失败");
                setResult(4444);
                finish();
        }

    }


}
