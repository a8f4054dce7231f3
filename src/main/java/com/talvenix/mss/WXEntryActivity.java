/*
 * Receives the WeChat SDK's answer to a share request, turns its error code into a code and
 * message pair, and relays both to ShareActivity by local broadcast before closing. handleIntent
 * in onCreate hands the response to onResp. The broadcast uses the same action string that
 * ShareActivity registers its receiver for.
 */
package com.talvenix.mss;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvenix.mss.activity.MainApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Result flag written into the JSON: "1" only for ERR_OK, and "0" for every other error code.
     */
    private String code = "0";
    private String msg = "";

    /**
     * Shared with ShareActivity, which filters its receiver on this action.
     */
    public static final String action = "wx_share_prd.broadcast.action";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // Passes the launching intent to the SDK instance held by MainApplication, which calls
        // back onResp or onReq on this activity.
        MainApplication.mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any error code not listed here falls into the default case with an unknown-error
        // message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_COMM:
                code = "0";
                msg = "一般错误";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                code = "0";
                msg = "认证失败";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                code = "0";
                msg = "不支持错误";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                code = "0";
                msg = "发送失败";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                code = "0";
                msg = "用户取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                code = "1";
                msg = "分享成功";
                break;
            default:
                code = "0";
                msg = "未知错误";
                break;
        }

        try {
            // The JSON text is sent under the result extra, next to the raw error code.
            JSONObject resultObject = new JSONObject();
            resultObject.put("code", code);
            resultObject.put("msg", msg);
            // ShareActivity reads share_result: 0 (ERR_OK) is success, any other errCode a failure.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action)
                    .putExtra("share_result", resp.errCode).putExtra("result", resultObject.toString()));
        } catch (JSONException e) {

        }
        // The activity closes after every response, whether or not the broadcast was sent.
        finish();
    }
}
