/*
 * Asks the WeChat app for login authorization and returns its answer to the page through an
 * EventBus event. execute keeps the callback, subscribes this plugin, and sends a SendAuth request
 * for user-info scope. The event handler answers that stored callback and unsubscribes.
 */
package com.talvenix.mss.platform.api_cordova;

import android.text.TextUtils;
import android.util.Log;

import com.talvenix.mss.bean.WeChatAuthEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class WeChatLogin extends CordovaPlugin {

    private static final String TAG = WeChatLogin.class.getName();
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d("微信授权登录","action:"+action);
        this.callbackContext=callbackContext;
        // A call that got no answer (auth cancelled) is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(TextUtils.equals(action,"authorized")){
            //请求微信授权
            IWXAPI api = WXAPIFactory.createWXAPI(cordova.getContext(), "YOUR_WECHAT_APP_ID");
            SendAuth.Req req=new SendAuth.Req();
            req.scope="snsapi_userinfo";
            req.state="wechat_auth";
            api.sendReq(req);
        }
        return true;
    }

    /**
     * Being sticky, it also receives the last WeChatAuthEvent posted before registration. MAIN
     * mode delivers it on the UI thread, and unregistering lets the next execute subscribe again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatAuthEvent weChatAuthEvent){
        callbackContext.success(weChatAuthEvent.getData());
        Log.d("微信授权登录","返回:"+weChatAuthEvent.getData());
        EventBus.getDefault().unregister(this);
    }
}
