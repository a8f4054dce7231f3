package com.talvenix.mss.activity;

import android.app.Application;
import android.content.Context;

import com.talvenix.mss.utils.ToastUtils;
import com.talvenix.mss.vollley.VolleyUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainApplication extends Application {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static MainApplication instance;
    /**
     * Base64 image the page asked to share (AppTool.toShareImage), read by ShareActivity.
     */
    public static String shareImage = "";
    public static IWXAPI mIWXAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtils.init(this);
        VolleyUtil.initialize(this);
    }

    public static Context getMyApplicationContext() {
        return instance;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Work that may only start once the user has agreed to the privacy policy.
     */
    public void initBehindPrivacy() {
        mIWXAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
    }
}
