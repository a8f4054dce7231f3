/*
 * Startup gate that settles privacy consent, checks the app's own integrity and the device, and
 * only then moves on to the next screen. Control runs from onCreate to checkRead, which uses a
 * cached consent flag and a server reply or shows the consent dialog (dealProtocolAlert, then
 * setRead). Both paths meet in checkSecurity, which on success calls nextPage to open AdsActivity
 * or LeadActivity or to show a network error dialog. The isGoOn flag is shared state: it is
 * cleared while a consent or refusal dialog is up, and nextPage does nothing unless it is true.
 * The "privacy" and "cache" SPUtil stores carry consent and ad data across launches, and
 * AdsActivity reads the ad_data entry kept here.
 */
package com.talvenix.mss.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talvenix.mss.R;
import com.talvenix.mss.base.DeviceHelper;
import com.talvenix.mss.bean.AdBean;
import com.talvenix.mss.bean.ImageInfo;
import com.google.gson.Gson;
import com.talvenix.mss.net.AsyncHttpCallBack;
import com.talvenix.mss.net.NetWorkAction;
import com.talvenix.mss.utils.LoadingDialog;
import com.talvenix.mss.utils.MLog;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.SignCheck;
import com.talvenix.mss.utils.UrlConstants;
import com.talvenix.mss.utils.Utils;
import com.talvenix.mss.volleyUtils.VolleyAsyncHttpCallBack;
import com.talvenix.mss.volleyUtils.VolleyNetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as an AsyncHttpCallBack; its two callbacks act only on the BASEIMAGE_URL action and
 * schedule the LeadActivity jump.
 */
public class ActivityLoading extends BaseActivity implements AsyncHttpCallBack {

    /**
     * Created only by getNetData2; onDestroy dismisses it when it is non-null.
     */
    private LoadingDialog dialogLogin;

    private List<ImageInfo> imageInfos = null;
    /**
     * One-shot guards: a failure result and a success result of the BASEIMAGE_URL request can each
     * schedule the jump only once. The getNetData2 callbacks and the interface callbacks share
     * them.
     */
    private boolean isErrorJump = false;
    private boolean isSuccessJump = false;
    /**
     * Starts true. It is set false whenever a consent or refusal dialog is shown, and set true
     * again only when checkSecurity passes.
     */
    private boolean isGoOn = true;

    /**
     * Accepted signing-certificate fingerprints; checkSign passes if the app matches any one of
     * them.
     */
    private ArrayList<String> signList = new ArrayList<>(Arrays.asList("0F:50:5A:6B:BF:30:90:38:A1:D6:50:29:24:C5:05:C1:0C:B6:3B:15", "2C:CB:4E:C1:42:72:03:5D:EF:F2:C4:C8:76:26:0C:E8:C0:67:BF:17"));

    /**
     * Text of the consent dialog. dealProtocolAlert colours a fixed character range of it, so
     * editing this text moves the coloured part.
     */
    String contont = "感谢您信任并使用“全球e家”！\n\n我们非常注重您的个人信息和隐私保护，并根据最新法律要求更新了《隐私政策》，特向您推送本提示。请您仔细阅读并充分理解相关条款，我们将严格按照经您同意的条款使用您的个人信息，以便为您提供更好的服务。\n\n如果您同意此政策，请点击“同意”并开始使用我们的产品和服务。如果您无法认同此政策，可点击“不同意”并退出登录。\n我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！";

    /**
     * Message 0 is the only case handled. It is sent with a one-second delay by nextPage,
     * getNetData2 and the AsyncHttpCallBack methods.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //跳转页面
                case 0:
                    Intent intent = new Intent(ActivityLoading.this, LeadActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar styling errors are swallowed so that they never stop the startup flow below.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // 设置标志，状态栏的颜色可以修改。
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏颜色。
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_loading);
        initView();
        // Starts the consent, security and navigation chain; every path ends in a dialog or in
        // finish().
        checkRead();

    }

    /**
     * Shows a dialog that cannot be cancelled, so the user must tap either agree or disagree.
     * Tapping the text opens WebviewActivity, disagree closes this screen, and agree calls
     * setRead. isGoOn is cleared first so that nothing reaches nextPage while the dialog is open.
     */
    private void dealProtocolAlert() {
        isGoOn = false;

        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        View protocolView = LayoutInflater.from(this).inflate(R.layout.protocol_window, null);
        TextView tvMsg = protocolView.findViewById(R.id.tv_msg);
        SpannableStringBuilder ssb = new SpannableStringBuilder(contont);
        // Colours the characters from offset 47 up to, but not including, 53 of contont, which is
        // six characters.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#017DC6")), 47, 53, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvMsg.setText(ssb);
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLoading.this, WebviewActivity.class));
            }
        });
        Button btnDisagree = protocolView.findViewById(R.id.btn_negative);
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                //不同意就退出应用
                finish();
            }
        });
        Button btnAgree = protocolView.findViewById(R.id.btn_postive);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                //同意
                setRead();
            }
        });
        dialog.setContentView(protocolView);
        dialog.setCancelable(false);
        //调整dialog背景大小
        int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.width = (int) (screenWidth * 0.85);
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Posts the "Y" consent result to GET_READ_PRIVACY. Success and failure do the same thing:
     * they store isAgreePrivacy as true and go on to checkSecurity, so the request's outcome never
     * changes the flow.
     */
    private void setRead() {
        JSONObject object = new JSONObject();
        try {
            object.put("wechatOpenID", "");
            object.put("weChatCode", "");
            object.put("source", 1);
            object.put("result", "Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new VolleyNetworkUtil(new VolleyAsyncHttpCallBack() {

            @Override
            public void onSuccess(String url, String res) {
                // The stored flag lets checkRead skip the dialog on the next launch and ask the
                // server instead.
                SPUtil privacy = new SPUtil(ActivityLoading.this, "privacy");
                privacy.putBoolean("isAgreePrivacy", true);
                checkSecurity();
            }

            @Override
            public void onFail(String url, String res) {
                SPUtil privacy = new SPUtil(ActivityLoading.this, "privacy");
                privacy.putBoolean("isAgreePrivacy", true);
                checkSecurity();
            }
        }, UrlConstants.GET_READ_PRIVACY, null, object, 1, this).postDesDecode();
    }

    /**
     * The signature check runs first, and the root and emulator checks run only if it passes. An
     * exception from either detector leaves its result false, so it counts as not detected. On any
     * failure a modal dialog is shown, and its only button closes the screen.
     */
    private void checkSecurity() {
        boolean legal = checkSign();
        if (legal) {
            boolean root = false;
            try {
                //检测是否root
                root = DeviceHelper.isRootSystem();
            } catch (Exception e) {

            }
            boolean emulator = false;
            try {
                //检测是否模拟器运行
                emulator = DeviceHelper.isEmulator(this);
            } catch (Exception e) {

            }
            if (emulator || root) {
                isGoOn = false;
                new AlertDialog.Builder(this).setMessage(Utils.getAppName(this) + ":运行在不安全设备上，禁止运行！").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                //正常启动App
                isGoOn = true;
                nextPage();
            }
        } else {
            isGoOn = false;
            new AlertDialog.Builder(this).setMessage(Utils.getAppName(this) + ":被篡改，可能注入不安全代码，禁止运行！").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * The flag defaults to false, so a fresh install goes straight to the consent dialog. When the
     * flag is set, the server is asked again with the same body minus "result". A reply of exactly
     * "1" keeps the consent and runs checkSecurity; any other body shows the dialog again.
     */
    private void checkRead() {
        SPUtil privacy = new SPUtil(this, "privacy");
        boolean isAgreePrivacy = privacy.getBoolean("isAgreePrivacy", false);
        MLog.print("是否已读：" + isAgreePrivacy);
        if (isAgreePrivacy) {
            JSONObject object = new JSONObject();
            try {
                object.put("wechatOpenID", "");
                object.put("weChatCode", "");
                object.put("source", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new VolleyNetworkUtil(new VolleyAsyncHttpCallBack() {

                @Override
                public void onSuccess(String url, String res) {
                    if (res.equals("1")) {
                        checkSecurity();
                    } else {
                        dealProtocolAlert();
                    }
                }

                @Override
                public void onFail(String url, String res) {
                    // A failed request still runs the security check, which goes on to nextPage
                    // only when every check passes.
                    checkSecurity();
                }
            }, UrlConstants.GET_READ_PRIVACY, null, object, 1, this).postDesDecode();
        } else {
            dealProtocolAlert();
        }
    }

    /**
     * Checks each fingerprint in list order and returns at the first match. It returns false if
     * none match.
     */
    private boolean checkSign() {
        for (int i = 0; i < signList.size(); i++) {
            SignCheck signCheck = new SignCheck(this, signList.get(i));
            boolean isLegal = signCheck.check();
            if (isLegal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the next screen. If isFirstLogin is "1" (it defaults to "0") and an ad is cached, it
     * asks BASEIMAGE_URL for type "3" ads. If isFirstLogin is "1" and no ad is cached, it opens
     * LeadActivity at once. Otherwise it waits one second and opens LeadActivity when a network is
     * up, or shows the network dialog when none is.
     */
    private void nextPage() {
        if (isGoOn) {
            SPUtil sputil = new SPUtil(this, "cache");
            String isFirstLogin = sputil.getString("isFirstLogin", "0");
            String adData = sputil.getString("ad_data", "");
            if ("1".equals(isFirstLogin)) {
                if (!TextUtils.isEmpty(adData)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type", "3");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new VolleyNetworkUtil(new VolleyAsyncHttpCallBack() {

                        @Override
                        public void onSuccess(String url, String res) {
                            Gson gson = new Gson();
                            AdBean adBean = gson.fromJson(res, AdBean.class);
                            if (TextUtils.equals(adBean.getCode(), "00")) {
                                List<AdBean.DataBean> adBeanData = adBean.getData();
                                // A "00" reply with at least one ad refreshes the cache and opens
                                // AdsActivity. A "00" reply with an empty list clears the cache
                                // and opens LeadActivity.
                                if (adBeanData.size() > 0) {
                                    // AdsActivity reads the ad from this cache entry rather than
                                    // from an intent extra.
                                    sputil.putString("ad_data", res);
                                    Intent intent = new Intent(ActivityLoading.this, AdsActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // With ad_data empty, the next launch takes the direct
                                    // LeadActivity branch and skips this request.
                                    sputil.putString("ad_data", "");
                                    Intent intent = new Intent(ActivityLoading.this, LeadActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFail(String url, String res) {
                            Intent intent = new Intent(ActivityLoading.this, LeadActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, UrlConstants.BASEIMAGE_URL, null, object, 1, this).postByJSONObject2();
                } else {
                    Intent intent = new Intent(this, LeadActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (networkIsAvailable()) {
                    // The one-second delay goes through handler message 0, which opens
                    // LeadActivity.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    dealNetworkErrorAlert();
                }
            }
        }
    }

    /**
     * Cancel closes the screen. "Settings" opens the system settings and leaves this screen open,
     * so the user can come back.
     */
    private void showNetworkError() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("温馨提示").setMessage("网络连接异常，请检查您当前网络连接是否可用")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转至网络设置界面
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        Dialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shows the loading dialog, then posts the given type to BASEIMAGE_URL. Success caches the
     * reply under imageInfo, and both success and failure schedule the LeadActivity jump, each
     * behind its own one-shot flag. An exception while building or sending the request only
     * dismisses the loading dialog.
     */
    private void getNetData2(String type) {
        dialogLogin = LoadingDialog.createDialog(this);
        dialogLogin.setRlRootHasImgBg(false);
        dialogLogin.setMessage("拼命加载中");
        dialogLogin.show();
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            new VolleyNetworkUtil(new VolleyAsyncHttpCallBack() {

                @Override
                public void onSuccess(String url, String res) {
                    if (dialogLogin.isShowing())
                        dialogLogin.dismiss();
                    // Acts only when the callback's url is BASEIMAGE_URL.
                    if (TextUtils.equals(url, UrlConstants.BASEIMAGE_URL)) {
                        if (!isSuccessJump) {
                            isSuccessJump = true;
                            SPUtil sputil = new SPUtil(ActivityLoading.this, "cache");
                            sputil.putString("imageInfo", res);

                            handler.sendEmptyMessageDelayed(0, 1000);
                        }

                    }
                }

                @Override
                public void onFail(String url, String res) {
                    if (dialogLogin.isShowing())
                        dialogLogin.dismiss();
                    if (TextUtils.equals(url, UrlConstants.BASEIMAGE_URL)) {
                        if (!isErrorJump) {
                            isErrorJump = true;
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                }
            }, UrlConstants.BASEIMAGE_URL, null, object, 1, this).postByJSONObjectOpen();
        } catch (JSONException e) {
            if (dialogLogin != null) {
                dialogLogin.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dialogLogin != null) {
                dialogLogin.dismiss();
            }
        }
    }

    private void initView() {

    }

    /**
     * Returns the installed versionName, or "" when the package lookup throws
     * NameNotFoundException.
     */
    public String packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }

    @Override
    protected void onDestroy() {
        // Drops the activity's handler reference.
        if (handler != null) {
            handler = null;
        }
        // Dismissed here so that the loading dialog does not outlive the activity's window.
        if (dialogLogin != null)
            dialogLogin.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSuccess(NetWorkAction netWorkAction, String output) {
        // Other actions are ignored.
        if (netWorkAction == NetWorkAction.BASEIMAGE_URL) {
            if (!isSuccessJump) {
                isSuccessJump = true;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    @Override
    public void onFail(NetWorkAction netWorkAction, String output) {
        if (netWorkAction == NetWorkAction.BASEIMAGE_URL) {
            if (!isErrorJump) {
                isErrorJump = true;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * available.
     */
    private boolean networkIsAvailable() {
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Shown by nextPage when no network is up. Positive opens the system settings and leaves this
     * screen open, while negative closes it. Back presses and outside touches cannot dismiss the
     * dialog, and it is sized like the consent dialog.
     */
    private void dealNetworkErrorAlert() {
        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        View protocolView = LayoutInflater.from(this).inflate(R.layout.network_error_dialog_layout, null);
        TextView tvMsg = protocolView.findViewById(R.id.tv_msg);
        Button btnNegative = protocolView.findViewById(R.id.btn_negative);
        Button btnPositive = protocolView.findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 跳转至网络设置界面
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setContentView(protocolView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //调整dialog背景大小
        int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.width = (int) (screenWidth * 0.85);
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
}
