/*
 * Starts a face-liveness check from a Cordova call, uploads the captured face image, and reports
 * the outcome back to the page. The execute method copies the ID and business fields from the
 * first JSON argument into instance fields and registers a local broadcast receiver for actionBD.
 * It then asks for storage and camera permission and launches MotionLivenessActivity with request
 * code 500. The receiver later reads those same fields to build the upload, so a second call
 * before the broadcast arrives replaces them. Every reply is sent with RESPONSE_SUCCESS status,
 * and the body's "code" ("1" or "0") carries the real outcome.
 */
package com.talvenix.mss.platform.api_cordova;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvenix.mss.utils.FileUtils;
import com.talvenix.mss.utils.LoadingDialog;
import com.talvenix.mss.utils.UrlConstants;
import com.talvenix.mss.volleyUtils.VolleyAsyncHttpCallBack;
import com.talvenix.mss.volleyUtils.VolleyNetworkUtil;
import com.sensetime.liveness.motion.ImageManager;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.util.util.PreferenceUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.utils.CordovaPlugin;
import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Liveness extends CordovaPlugin {

    private static final String TAG = Liveness.class.getName();
    public static final String actionBD = "live.broadcast.action";
    public static final int LIVENESS_RECOGNITION = 500;// 活体识别
    /**
     * Computed once, when the class loads, from the external storage root; RESULT_PATH is where
     * the receiver writes its temporary images.
     */
    public static final String FILES_PATH = Environment.getExternalStorageDirectory().getPath() + "/sensetime/";
    public static final String RESULT_PATH = FILES_PATH + "interactive_liveness/";
    /**
     * Holds the callback id of the latest execute call; the broadcast also carries its own id,
     * which most replies use instead.
     */
    private String callBackId = "";
    private String uploadImageUrl;
    private String cardNo = "";
    private String name = "";
    private String businessNo = "";
    private String docType = "";
    private String businessType = "";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        if ("livenessRecognition".equals(action)) {
            classPath = "com.talvenix.mss.platform.plugin.liveness.LivenessModule";
            try {
                // getString throws if any of the five keys is missing, so a bad argument fails
                // here, before the receiver is registered or anything is launched.
                JSONObject jsonObject = args.getJSONObject(0);
                uploadImageUrl = UrlConstants.OCR_LIVENESS;
                cardNo = jsonObject.getString("cardNo");
                name = jsonObject.getString("name");
                businessNo = jsonObject.getString("businessNo");
                docType = jsonObject.getString("docType");
                businessType = jsonObject.getString("businessType");
                IntentFilter intentFilter = new IntentFilter(actionBD);
                // Only the upload path unregisters, so an earlier call may still be registered.
                LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(broadcastReceiver);
                LocalBroadcastManager.getInstance(cordova.getActivity()).registerReceiver(broadcastReceiver, intentFilter);
                final Intent intent = new Intent(cordova.getActivity(), MotionLivenessActivity.class);
                // The difficulty, voice and sequence extras come from the liveness library's
                // stored preferences, not from the JavaScript arguments.
                intent.putExtra("extra_difficulty", PreferenceUtil.getDifficulty());
                intent.putExtra("extra_voice", PreferenceUtil.isInteractiveLivenessVoiceOn());
                intent.putExtra("extra_sequences", PreferenceUtil.getSequence());
                // The callback id travels with the intent so the result broadcast can name which
                // Cordova call it answers.
                intent.putExtra("callbackId", callbackContext.getCallbackId());
                intent.putExtra("cardNo", cardNo);
                intent.putExtra("name", name);
                intent.putExtra("businessNo", businessNo);
                intent.putExtra("docType", docType);
                intent.putExtra("businessType", businessType);
                callBackId = callbackContext.getCallbackId();
                Liveness.this.addCallback(callbackContext);
                new RxPermissions(cordova.getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // If permission is refused, only a toast is shown and the activity is not
                        // started.
                        if (aBoolean) {
                            cordova.startActivityForResult(Liveness.this, intent, LIVENESS_RECOGNITION);
                        } else {
                            Toast.makeText(cordova.getActivity(), "您没有开启相关权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (JSONException e) {
                // The JSON error message goes straight to the caller, and true is still returned
                // because the action was recognised.
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * Receives the liveness result broadcast and turns it into exactly one of three replies:
     * capture error, parse failure, or the server's verdict on the upload.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String callBackIdBD = intent.getStringExtra("callbackId");
            // The default is true, so a broadcast that lacks this extra is handled as a failed
            // capture.
            boolean dealError = intent.getBooleanExtra("result_deal_error_inner", true);
            final String cloudInfo = intent.getStringExtra("cloudInfo");
            final String imgBase64 = intent.getStringExtra("imgBase64");
            // Error path: answers with code "0" and passes cloudInfo back as data.
            if (dealError) {
                //调用失败
                ResponseBaseBean responseBaseBean = ResponseBaseBean.getSuccessBean();
                Map<String, Object> map = new HashMap<>();
                map.put("code", "0");
                map.put("data", cloudInfo);
                map.put("msg", "请求失败");
                responseBaseBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                responseBaseBean.setResponseBody(map);
                responseCordova(callBackIdBD, responseBaseBean);
            } else {
                //调用成功
                final String[] resultImage = FileUtils.saveImages(ImageManager.getInstance().getImageResult(), RESULT_PATH);
                if (resultImage != null && resultImage.length > 0) {
                    // The loading dialog stays up until one of the upload callbacks dismisses it.
                    final LoadingDialog dialog = LoadingDialog.createDialog(cordova.getActivity());
                    // The business fields are sent twice, both as request headers and inside the
                    // JSON body.
                    Map<String, String> headMap = new HashMap<String, String>();
                    headMap.put("businessNo", businessNo);
                    headMap.put("docType", docType);
                    headMap.put("businessType", businessType);
                    dialog.setRlRootHasImgBg(false);
                    dialog.setMessage("拼命加载中");
                    dialog.show();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The body uses the base64 image from the broadcast, not the saved files.
                        // cloudInfo is passed along as the request id.
                        jsonObject.put("Image", imgBase64);
                        jsonObject.put("IDNo", cardNo);
                        jsonObject.put("Name", name);
                        jsonObject.put("businessNo", businessNo);
                        jsonObject.put("docType", docType);
                        jsonObject.put("businessType", businessType);
                        jsonObject.put("mRequestId", cloudInfo);
                        Log.d("上传头像", "onReceive: " + businessNo);
                        VolleyNetworkUtil volleyNetworkUtil = new VolleyNetworkUtil(new VolleyAsyncHttpCallBack() {
                            @Override
                            public void onSuccess(String tag, String response) {
                                Log.d("上传头像", "onSuccess: " + response);
                                dialog.dismiss();
                                ResponseBaseBean responseBaseBean = ResponseBaseBean.getSuccessBean();
                                Map<String, Object> map = new HashMap<>();
                                map.put("code", "1");
                                map.put("data", response);
                                map.put("msg", "请求成功");
                                responseBaseBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                                responseBaseBean.setResponseBody(map);
                                responseCordova(callBackIdBD, responseBaseBean);
                            }

                            @Override
                            public void onFail(String tag, String response) {
                                Log.d("上传头像", "onFail: " + response);
                                dialog.dismiss();
                                ResponseBaseBean responseBaseBean = ResponseBaseBean.getSuccessBean();
                                Map<String, Object> map = new HashMap<>();
                                map.put("code", "0");
                                map.put("data", cloudInfo);
                                // Only the first ten characters of the image string are echoed
                                // back, as a short sample rather than the whole payload.
                                map.put("Image", imgBase64.substring(0, 10));
                                map.put("NetBackData", response);
                                map.put("msg", "人脸校验失败");
                                responseBaseBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                                responseBaseBean.setResponseBody(map);
                                responseCordova(callBackId, responseBaseBean);
                            }
                        }, uploadImageUrl, headMap, jsonObject, 1, cordova.getContext());
                        // Starts the POST; the reply arrives later through onSuccess or onFail
                        // above.
                        volleyNetworkUtil.postByJSONObject2();
                    } catch (JSONException e) {

                    }
                    //删除临时文件
                    if (resultImage != null && resultImage.length > 0) {
                        for (int i = 0; i < resultImage.length; i++) {
                            File deleteFile = new File(resultImage[i]);
                            if (deleteFile.isFile()) {
                                deleteFile.delete();
                            }
                        }
                    }
                    // Unregistering only here means the receiver stays registered after the error
                    // and parse-failure replies.
                    LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(this);
                } else {
                    //解析失败
                    ResponseBaseBean responseBaseBean = ResponseBaseBean.getSuccessBean();
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", "0");
                    map.put("data", "");
                    map.put("msg", "请求失败");
                    responseBaseBean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                    responseBaseBean.setResponseBody(map);
                    responseCordova(callBackIdBD, responseBaseBean);
                }
            }
        }
    };

    /**
     * Declares a pair of no-argument success and error callbacks.
     */
    public interface UploadResult {
        public void success();

        public void error();
    }
}
