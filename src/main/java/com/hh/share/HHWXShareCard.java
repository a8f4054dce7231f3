/*
 * Shares a mini program card into a WeChat chat. The card's thumbnail is downloaded from a URL on
 * a background executor, and the message is built and sent only after a decoded bitmap is posted
 * back to the main thread. The API instance is created on the first share and kept in a field, so
 * later shares reuse it. The first share also registers a receiver that registers the app id again
 * whenever WeChat broadcasts its refresh action.
 */
package com.hh.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.hhmedic.android.sdk.base.utils.HHImageUtils;
import com.hhmedic.android.sdk.module.share.HHWXShareCardApi;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 微信名片分享
 *
 */

public class HHWXShareCard extends HHWXShareCardApi {
    /**
     * The thumbnail is always scaled to 150x150 pixels whatever the source size, so a non-square
     * image is stretched rather than cropped.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI api;
    @Override
    public void onShareToWXMiniProgram(Context context, String path, String title, String img, String wxAppId) {
        Log.d("onShareToWXMiniProgram", "path: "+path+"\n"
                +"title: "+title+"\n"
                +"img: "+img+"\n"
                +"wxAppId: "+wxAppId);

        // The null check means the API is built, and the refresh receiver registered, only on the
        // first share through this instance.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",
                    true);
            api.registerApp("YOUR_WECHAT_APP_ID");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    api.registerApp("YOUR_WECHAT_APP_ID");
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = "http://www.qq.com";//（小程序忽略此字段）
        miniProgramObject.miniprogramType = WXMiniProgramObject
                .MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObject.userName = wxAppId;     // 小程序原始id
        miniProgramObject.path = path;            //小程序第一页

        // Nothing is shared until the image download finishes. If the download fails, or gives no
        // image, the share is silently dropped.
        getBitmap(img, new OnDownloadSuccessListener() {
            @Override
            public void Success(Bitmap bitmap) {
                WXMediaMessage miniProgramMsg = new WXMediaMessage
                        (miniProgramObject);//小程序消息对象
                miniProgramMsg.title = title;                    // 小程序消息标题
                // The downloaded image is scaled to the square thumbnail size before HHImageUtils
                // turns it into the byte array the message carries.
                miniProgramMsg.thumbData = HHImageUtils.bitmap2byte(
                        Bitmap.createScaledBitmap(bitmap,THUMB_SIZE,THUMB_SIZE,true)
                );//小程序消息
                miniProgramMsg.description = "";                 // 小程序消息desc

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());//
                // transaction字段用于唯一标识一个请求（必填）
                req.message = miniProgramMsg;
                // WXSceneSession sends the card to a chat conversation rather than to the timeline
                // or favorites.
                req.scene = SendMessageToWX.Req
                        .WXSceneSession;
                // Runs on the main thread because getBitmap posts the listener there, and api was
                // already set before the download started.
                api.sendReq(req);
            }
        });
    }

    /**
     * 下载成功
     */
    public static interface OnDownloadSuccessListener{
        public void Success(Bitmap b);
    }
    /**
     * 下载网络图片
     */

    public static void getBitmap(
            String url,
            final OnDownloadSuccessListener listener
    ) {
        // The download runs on the network executor, and the listener is posted back to the main
        // thread only with a decoded image.
        AppThreadExecutor.getInstance().networkIO().execute(() -> {
            try {
                URL myFileUrl = new URL(url);
                URLConnection conn;
                Bitmap bitmap;
                conn = myFileUrl.openConnection();
                // The length is read from the response header. A missing header gives -1, which
                // selects the default-sized buffer below. A URL that is not HTTP makes this cast
                // throw, so the catch runs and no callback follows.
                int length = ((HttpURLConnection) conn).getContentLength();
                conn.connect();


                InputStream inputStream = conn.getInputStream();
                // 长度未知时使用默认缓冲区大小
                BufferedInputStream bis = length > 0
                        ? new BufferedInputStream(inputStream, length)
                        : new BufferedInputStream(inputStream);
                // decodeStream returns null for data it cannot decode as an image, and the null
                // check on the main thread then keeps the listener from being called.
                bitmap = BitmapFactory.decodeStream(bis);

                bis.close();
                inputStream.close();
                AppThreadExecutor.getInstance().mainThread().execute(() -> {
                    if (listener != null && bitmap != null) {
                        listener.Success(bitmap);
                    }
                });

            } catch (Exception e) {
                // Every failure is only printed, so the caller gets no signal that the download
                // failed.
                e.printStackTrace();
            }

        });
    }

}
