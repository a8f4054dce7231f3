/*
 * Launches a WeChat mini program by sending a release-type launch request built from the given
 * original id and page path. A new API instance is created on each call, and no response is
 * handled here.
 */
package com.hh.share;

import android.content.Context;

import com.hhmedic.android.sdk.module.share.HHWXShareMiniCardApi;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class HHWXMiniShareCard extends HHWXShareMiniCardApi {
    @Override
    public void onShareToWXMiniProgram(Context context,String path,String username) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",false);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        req.miniprogramType =  WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        api.sendReq(req);
    }
}
