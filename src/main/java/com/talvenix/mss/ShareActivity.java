/*
 * Shares text, a web link, an image or a Base64-encoded file to WeChat through the WeChat SDK,
 * chosen by the share_type extra, then reports the outcome to its caller as the activity result.
 * onCreate reads the intent extras, registers a local broadcast receiver and dispatches at once to
 * one of the doShare methods. Each of those methods builds a SendMessageToWX request and sends it.
 * The result comes from WeChat's answer, relayed by WXEntryActivity as a broadcast, or, when no
 * answer arrived, from returning to this screen; the static haveCallBack flag tells onStart which
 * case applies. onResume closes the screen after it has been paused and resumed enough times.
 */
package com.talvenix.mss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.platform.plugin.imageoperate.ImageOperatePlugin;
import com.talvenix.mss.utils.Utils;
import com.talvenix.mss.vollley.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity {
    /**
     * Result code set when the relayed share answer is anything other than ERR_OK.
     */
    private static final int ALL_ERROR_RESULT_CODE = 4444;
    private IWXAPI api;
    private int SHARE_GRANT = 1211;
    List<String> permissionList = new ArrayList<>();
    private String text = "";
    private String titleText = "";
    private String webDesc = "";
    private String webUrl = "";
    private String imgUrl = "";
    /**
     * Edge length in pixels of the square thumbnail made for image shares.
     */
    private int THUMB_SIZE = 200;
    /**
     * Set from the share_type extra: 1 text, 2 link, 3 image, 4 file; the -1 default, like any
     * other value, makes doShareAction finish without sharing.
     */
    private int shareType = -1;
    private int type = 0;
    /**
     * Result code handed to the caller on success, set either by onStart or by the broadcast
     * receiver.
     */
    public static int SHARE_RESULT_CODE = 4201;
    /**
     * Static, so all instances share it; onCreate resets it to false and the receiver sets it to
     * true once an answer arrives, which stops onStart from overwriting that answer's result.
     */
    public static boolean haveCallBack = false;
    private boolean isEnalbeClose = false;
    /**
     * Counts onResume calls; together with isEnalbeClose it decides when the screen closes.
     */
    private int backgroundCount = 0;
    private int shareSuccessCount = 0;
    /**
     * Maximum width and height passed to the image request in getBitmapByNet.
     */
    private int imgWidth = 90;
    private int imgHeight = 90;
    /**
     * Written into every request's scene field; the SDK treats 0 as a chat session and 1 as the
     * timeline.
     */
    private int scene = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // The first onStart comes from launch, so only a later one, after WeChat covered this
        // screen and the user came back, sets the success result, unless WeChat's answer already
        // set the result. Example: launch makes the count 1 and returning makes it 2.
        shareSuccessCount = shareSuccessCount + 1;
        if (shareSuccessCount > 1 && !haveCallBack)
            setShareSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        haveCallBack = false;
        // The receiver is registered before any request is sent below; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(WXEntryActivity.action));
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        titleText = getIntent().getStringExtra("title_text");
        webDesc = getIntent().getStringExtra("web_desc");
        // Text shares send the description as their body.
        text = webDesc;
        webUrl = getIntent().getStringExtra("web_url");
        imgUrl = getIntent().getStringExtra("img_url");
        shareType = getIntent().getIntExtra("share_type", -1);
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            scene = 1;
        } else {
            scene = 0;
        }
        // Starts the share straight away, since requestPermissions only calls doShareAction.
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        backgroundCount++;
        // Example: the resume right after launch makes the count 1, and returning from WeChat
        // makes it 2; the third resume, after at least one pause, closes the screen.
        if (backgroundCount > 2 && isEnalbeClose) {
            finish();
        }
    }

    private void setShareSuccess() {
        setResult(SHARE_RESULT_CODE);
    }

    private void setShareFail() {
        setResult(ALL_ERROR_RESULT_CODE);
    }

    private void doShareText() {
        // 初始化 WXTextObject 对象：
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象：
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.title = titleText;
        msg.description = webDesc;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;
        // 调用 api 接口，发送数据到 微信：
        api.sendReq(req);
    }

    private void getBitmapByNet() {
        VolleyUtil.addMethod(new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                doShareUrl(bitmap);
            }
        }, imgWidth, imgHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                finish();
            }
        }));
    }

    private void doShareFile() {
        // 文件
        WXFileObject fileObj = new WXFileObject();
        // For file shares web_url carries the file content as Base64, which is decoded here into
        // the bytes that are sent.
        fileObj.fileData = Base64.decode(webUrl, Base64.DEFAULT);
        // 用 WXFileObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(fileObj);
        msg.title = titleText;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction ID is the current time in milliseconds alone, without the type prefix
        // that buildTransaction adds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 分享链接
     */
    private void doShareUrl(Bitmap bitmap) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = webUrl;
        final WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = titleText;
        msg.description = webDesc;

        // The thumbnail comes from the app logo resource and is turned into bytes by
        // Utils.bmpToByteArray.
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_logo);
        msg.thumbData = Utils.bmpToByteArray(thumb, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;

        api.sendReq(req);
    }

    /**
     * 发送图片
     */
    private void doShareImg() {
        // Uses the Base64 image held in MainApplication.shareImage, or the app logo when that
        // value is null or empty.
        Bitmap bitmap = TextUtils.isEmpty(MainApplication.shareImage)
                ? BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_logo)
                : ImageOperatePlugin.base64ToBitmap(MainApplication.shareImage);
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The thumbnail has to be scaled before the source bitmap is recycled on the next line.
        Bitmap thump = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        msg.thumbData = Utils.bmpToByteArray(thump, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void doShareAction() {
        switch (shareType) {
            case 1:
                doShareText();
                break;
            case 2:
                doShareUrl(null);
                break;
            case 3:
                doShareImg();
                break;
            case 4:
                doShareFile();
                break;
            default:
                finish();
                break;
        }
    }

    private String buildTransaction(final String type) {
        // Example: type "img" at 1234 ms gives "img1234", and a null type gives just "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the screen has left the foreground at least once, which onResume needs before
        // it closes the screen.
        isEnalbeClose = true;
    }

    private void requestPermissions() {
        doShareAction();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the SHARE_GRANT request whose first result is granted starts the share; any other
        // outcome shows a toast and closes the screen.
        if (requestCode == SHARE_GRANT && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doShareAction();
        } else {
            Toast.makeText(this, "获取权限失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            haveCallBack = true;
            // A missing share_result falls back to -2, which is not ERR_OK, so it counts as a
            // failure.
            if (intent.getIntExtra("share_result", -2) != BaseResp.ErrCode.ERR_OK) {
                setShareFail();
            } else {
                setShareSuccess();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
