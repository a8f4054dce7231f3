/*
 * Receives WeChat's callbacks after a login authorization or a mini program launch. onCreate and
 * onNewIntent pass the incoming intent to the API, which dispatches the result to onResp. An auth
 * response has its code wrapped as JSON and posted on EventBus as a WeChatAuthEvent, and both
 * handled response types then close the activity.
 */
package com.talvenix.mss.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jiguang.share.wechat.WeChatHandleActivity;

import com.talvenix.mss.bean.WeChatAuthEvent;
import com.talvenix.mss.utils.MLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WeChatHandleActivity implements IWXAPIEventHandler{
    private IWXAPI api;
    private MyHandler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        handler = new MyHandler(this);
        try {
            // handleIntent returns false when the intent is not a WeChat callback, and the
            // activity then closes at once.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when an existing instance is reused, before the new
        // callback is dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("授权登录返回", "onResp: "+baseResp.errCode);
        // 1: 授权登录, 19: 拉起小程序
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String code = ((SendAuth.Resp) baseResp).code;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject .put("code", code);
                // Subscribers receive a JSON string of the form {"code": ...} and must parse it to
                // read the code.
                EventBus.getDefault().post(new WeChatAuthEvent(jsonObject.toString()));// 微信登
                // 录授权回调

            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // Any other response type leaves the activity running.
            finish();
        }


    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the activity in memory after it
         * finishes.
         */
        private final WeakReference<WXEntryActivity>
                wxEntryActivityWeakReference;
        public MyHandler(WXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>
                    (activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 1 are handled: the bundle's result string is parsed and
            // written back out as JSON for logging, and a result that is not JSON is only printed
            // as a stack trace.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                try {
                    MLog.print("授权登录返回: "+new JSONObject(bundle.getString("result")).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
