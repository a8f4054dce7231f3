/*
 * Cordova plugin that dispatches JavaScript actions by name to native features: opening a URL in a
 * browser, opening an in-app web screen, a bottom share dialog, runtime permission requests, a
 * login account saved for seven days, JPush aliases, launching a WeChat mini program and saving
 * images. Every reply built here carries code "1", and permission replies arrive later from the
 * RxPermissions result. Some actions, such as appearHead and the share actions, send no reply. The
 * share actions first fill the shared content fields and shareType, then post initPopWindow to the
 * UI thread. The dialog's click handlers read those fields when the user picks a target.
 */
package com.talvenix.mss.platform.api_cordova;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.talvenix.mss.R;
import com.talvenix.mss.activity.HeadActivity;
import com.talvenix.mss.ShareActivity;
import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.utils.ImageUtils;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.utils.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTool extends CordovaPlugin {
    private static final String TAG = AppTool.class.getName();
    /**
     * Holds the most recently inflated share layout and is replaced on every initPopWindow call.
     */
    private View view;

    /**
     * Share content filled by toShare and read by initPopWindow's click handlers. The values
     * persist across calls, so toShareImage passes on whatever title, description and URLs the
     * last toShare left.
     */
    private String titleText = "";
    private String webDesc = "";
    private String webUrl = "";
    private String imgUrl = "";
    private String shareImage = "";
    private int scene = 0;
    /**
     * Stays 1 until a share action sets it, then becomes 2 for a link share or 3 for an image
     * share, and is passed to ShareActivity as share_type.
     */
    private  int shareType = 1;

    /**
     * Returns true for every action, including names no branch matches, so an unmatched action
     * simply gets no callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, final  CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "openUrl")) {
            //打开第三方连接
            JSONObject json = args.getJSONObject(0);
            String url = json.getString("url");
            // Code is added to the caller's own argument object, so the reply echoes the url back
            // together with code "1".
            json.put("code","1");
            // A URL ending in apk is not opened and gets no reply.
            if(!url.endsWith("apk")){
                Uri dataUrl = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW,dataUrl);
                it.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves resolution to the system, so any app
                // that handles a browsable VIEW of this URI can open it.
                it.setComponent(null);
                it.setSelector(null);
                this.cordova.getContext().startActivity(it);
                callbackContext.success(json.toString());
            }
        } else if (TextUtils.equals(action, "appearHead")) {
            //跳转h5头部(标题栏样式更改)
            JSONObject json = args.getJSONObject(0);
            String url = json.getString("url");
            String title = json.getString("title");
            String currentUrl = json.getString("currentUrl");
            // Opens HeadActivity with the three strings as extras, and no reply is sent to
            // JavaScript.
            Intent intent = new Intent(this.cordova.getContext(), HeadActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("currentUrl", currentUrl);
            this.cordova.getContext().startActivity(intent);
        } else if (TextUtils.equals(action, "toShare")) {
            //分享
            JSONObject json = args.getJSONObject(0);
            titleText = json.getString("title");
            webDesc = json.getString("description");
            webUrl = json.getString("downloadUrl");
            imgUrl = json.getString("imageUrl");
            shareType = 2;
            // The fields are assigned before the post, so the dialog built on the UI thread sees
            // this call's values.
            this.cordova.getActivity().runOnUiThread(this::initPopWindow);
        } else if (TextUtils.equals(action, "toShareImage")) {
            //分享图片
            JSONObject json = args.getJSONObject(0);
            Log.d(TAG, "execute: " + "shareImage:" + json.getString("shareImage"));
            shareImage = json.getString("shareImage");
            // The image path is also stored in the static MainApplication.shareImage, because the
            // intent built in initPopWindow carries imgUrl, not shareImage.
            MainApplication.shareImage = shareImage;
            shareType = 3;
            this.cordova.getActivity().runOnUiThread(this::initPopWindow);
        } else if (TextUtils.equals(action, "getMicrophone")) {
            //麦克风权限
            RxPermissions rxPermission = new RxPermissions(this.cordova.getActivity());
            // The Consumer receives the grant result. The reply code is always "1", and data is
            // "1" when granted or "0" when denied. The location, storage and camera actions repeat
            // this pattern.
            rxPermission.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws JSONException {
                    if(aBoolean) {
                        JSONObject microphone = new JSONObject();
                        microphone.put("code", "1");
                        microphone.put("data", "1");
                        callbackContext.success(microphone.toString());
                    } else {
                        JSONObject microphone = new JSONObject();
                        microphone.put("code", "1");
                        microphone.put("data", "0");
                        callbackContext.success(microphone.toString());
                    }
                }
            });
        } else if (TextUtils.equals(action, "getLocation")) {
            //定位权限
            RxPermissions rxPermission = new RxPermissions(this.cordova.getActivity());
            rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws JSONException {
                    if(aBoolean) {
                        JSONObject location = new JSONObject();
                        location.put("code", "1");
                        location.put("data", "1");
                        callbackContext.success(location.toString());
                    } else {
                        JSONObject location = new JSONObject();
                        location.put("code", "1");
                        location.put("data", "0");
                        callbackContext.success(location.toString());
                    }
                }
            });
        } else if (TextUtils.equals(action, "writeAccount")) {
            //保存用户登录账号 自动登录7天
            JSONObject json = args.getJSONObject(0);
            String userName = json.getString("account");
            SPUtil easySharePreferences;
            easySharePreferences = new SPUtil(this.cordova.getActivity(), "save_user_info");
            easySharePreferences.putString("userName", userName);
            // Stored in seconds, which matches the seconds clock used by the age check in
            // readAccount.
            easySharePreferences.putLong("recordTime", System.currentTimeMillis() / 1000);
            json.put("code", "1");
            callbackContext.success(json.toString());
        } else if (TextUtils.equals(action, "callPhone")) {
            //打电话
            JSONObject json = args.getJSONObject(0);
            final String phoneNumber = json.getString("phoneNumber");
            RxPermissions rxPermission = new RxPermissions(this.cordova.getActivity());
            rxPermission.request(Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws JSONException {
                    // On grant the dialer opens with the number prefilled, and the caller's object
                    // is echoed back with code "1". A denial is still a success callback with code
                    // "1", and only data carries the refusal text.
                    if(aBoolean) {
                        Intent dialIntent = new Intent();
                        dialIntent.setAction(Intent.ACTION_DIAL);//调用打电话的页面
                        dialIntent.setData(Uri.parse("tel:"+phoneNumber));
                        AppTool.this.cordova.getContext().startActivity(dialIntent);
                        json.put("code", "1");
                        callbackContext.success(json.toString());
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code","1");
                        jsonObject.put("data","电话权限被拒绝");
                        callbackContext.success(jsonObject.toString());
                    }
                }
            });

        } else if (TextUtils.equals(action, "readAccount")) {
            //读取用户登录账号 自动登录7天
            JSONObject json = new JSONObject();
            SPUtil easySharePreferences;
            easySharePreferences = new SPUtil(this.cordova.getActivity(), "save_user_info");
            String userName = easySharePreferences.getString("userName", "");
            long recordTime = easySharePreferences.getLong("recordTime", 0);
            long time = System.currentTimeMillis() / 1000;
            json.put("code", "1");
            // The limit is 7*24*60*60 = 604800 seconds. For example, a name written at 1,000,000
            // and read at 1,500,000 gives 500,000, which is within the limit, so the name is
            // returned. If nothing was saved, recordTime is 0, the difference is the whole current
            // time, and data is empty.
            if ((time - recordTime) <= 7*24*60*60) {
                json.put("data", userName);
            } else {
                json.put("data", "");
            }
            callbackContext.success(json.toString());
        } else if (TextUtils.equals(action, "deleteAlias")) {
            //删除别名
            JSONObject json = new JSONObject();
            // Both alias calls use the sequence number 10001, which JPush uses to tag the
            // asynchronous result of the operation.
            JPushInterface.deleteAlias(MainApplication.getInstance(), 10001);
            json.put("code", "1");
            callbackContext.success(json.toString());
        } else if (TextUtils.equals(action, "writeAlias")) {
            //设置别名
            JSONObject json = args.getJSONObject(0);
            String clientId = json.getString("clientId");
            JPushInterface.setAlias(MainApplication.getInstance(), 10001, clientId);
            json.put("code", "1");
            callbackContext.success(json.toString());
        } else if (TextUtils.equals(action, "goToMiniProgram")) {
            //调用微信小程序
            IWXAPI api = WXAPIFactory.createWXAPI(this.cordova.getContext(), "YOUR_WECHAT_APP_ID");
            JSONObject json = args.getJSONObject(0);
            String originID = json.getString("originID");
            String path = json.getString("path");
            String miniprogramType = json.getString("miniprogramType");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = originID; // 填小程序原始id
            req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // miniprogramType must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException out of execute. No reply is sent in either case.
            req.miniprogramType = Integer.parseInt(miniprogramType);// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        } else if (TextUtils.equals(action, "toSaveImage") || TextUtils.equals(action, "saveImageToPhotosAlbum")) {
            // Sets classPath and stores the screen size in the static fields of ImageUtils before
            // calling cordovaExecute, so the delegated image code sees both values.
            // ImageUtilsModule does the same.
            classPath = "com.talvenix.mss.platform.plugin.imageoperate.ImageUtilsMiddleware";
            DisplayMetrics dm = this.cordova.getActivity().getResources().getDisplayMetrics();
            ImageUtils.screenWidth = dm.widthPixels;
            ImageUtils.screenHeight = dm.heightPixels;
            cordovaExecute(action, args, callbackContext);
        } else if (TextUtils.equals(action, "getStoragePermission")) {
            //SD卡读写权限
            RxPermissions rxPermission = new RxPermissions(this.cordova.getActivity());
            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws JSONException {
                    if(aBoolean) {
                        JSONObject location = new JSONObject();
                        location.put("code", "1");
                        location.put("data", "1");
                        callbackContext.success(location.toString());
                    } else {
                        JSONObject location = new JSONObject();
                        location.put("code", "1");
                        location.put("data", "0");
                        callbackContext.success(location.toString());
                    }
                }
            });
        } else if(TextUtils.equals(action, "applyCamera")) {
            //相机权限
            RxPermissions rxPermission = new RxPermissions(this.cordova.getActivity());
            rxPermission.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws JSONException {
                    if(aBoolean) {
                        JSONObject camera = new JSONObject();
                        camera.put("code", "1");
                        camera.put("data", "1");
                        callbackContext.success(camera.toString());
                    } else {
                        JSONObject camera = new JSONObject();
                        camera.put("code", "1");
                        camera.put("data", "0");
                        callbackContext.success(camera.toString());
                    }
                }
            });
        } else if(TextUtils.equals(action, "hasCameraPermission")) {
            //是否有相机权限
            RxPermissions rxPermission = new RxPermissions(this.cordova.getActivity());
            // isGranted only checks the current state and never shows a prompt, so the reply is
            // sent immediately.
            boolean granted = rxPermission.isGranted(Manifest.permission.CAMERA);
            if(granted) {
                JSONObject camera = new JSONObject();
                camera.put("code", "1");
                camera.put("data", "1");
                callbackContext.success(camera.toString());
            } else {
                JSONObject camera = new JSONObject();
                camera.put("code", "1");
                camera.put("data", "0");
                callbackContext.success(camera.toString());
            }
        }
        return true;
    }

//分享弹框
    public void initPopWindow() {
        // Builds the bottom share sheet. It must run on the UI thread, which is why the share
        // actions post it with runOnUiThread.
        final Dialog dialog = new Dialog(cordova.getContext(), R.style.common_dialog);//获取Dialog对象
        view = LayoutInflater.from(cordova.getContext()).inflate(R.layout.popwindow_share,null);
        LinearLayout shareFriend = (LinearLayout) view.findViewById(R.id.layout_friend);//分享给好友
        LinearLayout shareCircle = (LinearLayout) view.findViewById(R.id.layout_timeline);//分享给圈子
        RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.layout_cancel);//取消
        //取消弹框
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //分享给好友
        shareFriend.setOnClickListener(new View.OnClickListener() {
            // Both targets start ShareActivity with the same extras and differ only in type, 0 for
            // a friend and 1 for the timeline. The fields are read at click time, not when the
            // dialog was built.
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AppTool.this.cordova.getContext(), ShareActivity.class);
                intent.putExtra("title_text", titleText);
                intent.putExtra("web_desc", webDesc);
                intent.putExtra("web_url", webUrl);
                intent.putExtra("img_url", imgUrl);
                intent.putExtra("type", 0);
                intent.putExtra("share_type", shareType);
                AppTool.this.cordova.getContext().startActivity(intent);
            }
        });
        //分享到朋友圈
        shareCircle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AppTool.this.cordova.getContext(), ShareActivity.class);
                intent.putExtra("title_text", titleText);
                intent.putExtra("web_desc", webDesc);
                intent.putExtra("web_url", webUrl);
                intent.putExtra("img_url", imgUrl);
                intent.putExtra("type", 1);
                intent.putExtra("share_type", shareType);
                AppTool.this.cordova.getContext().startActivity(intent);
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The dialog is full width and 170dp tall, converted to pixels for this screen's density.
        // The window attributes are set after setContentView and before show.
        params.height = (int)Utils.dp2px(cordova.getContext(), 170);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//设置dialog在屏幕底部
        dialog.show();
    }

}
