/*
 * Turns bridge arguments into calls on ImageOperatePlugin. Each method takes the first JSON object
 * from the argument array and reads one string key from it: "imageUrl" for a link or file path,
 * "saveImage" for Base64 data. It checks that external storage is available and then hands the
 * value and the callback on. Missing arguments, a missing key or unavailable storage are answered
 * on the spot with a failure bean.
 */
package com.talvenix.mss.platform.plugin.imageoperate;

import android.app.Activity;

import com.talvenix.mss.utils.OtherUtils;

import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseCallback;
import org.apache.cordova.utils.ResponseStatusEnum;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 图片保存中间类
 */

public class ImageUtilsMiddleware {
    
    /***
     * @Description: 保存图片到系统相册
     */
    public void saveImageToPhotosAlbum(Activity activity, JSONArray args, ResponseCallback callback){
        ResponseBaseBean bean = ResponseBaseBean.getSuccessBean();
        // A null or empty array gets RESPONSE_LACKPARAMS. Entries after the first are ignored.
        if (args != null && args.length() >= 1) {
            try {
                JSONObject obj = args.getJSONObject(0);
                // getString throws JSONException when the key is absent. The catch below turns
                // this into RESPONSE_FAIL with the exception text.
                String imageUrl = obj.getString("imageUrl");
                // The storage check runs before any permission request, so a permission dialog is
                // never shown when storage is unavailable.
                if (!OtherUtils.isExternalStorageAvailable()) {
                    bean.setResponseBody("SD卡不可用！");
                    bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                    callback.resultCallback(bean);
                    return;
                }
                // From here the plugin answers the callback, usually later, from its permission
                // consumer. The catch only covers exceptions thrown while this call itself runs.
                ImageOperatePlugin.saveImageToPhotosAlbum(activity, imageUrl, callback);
            } catch (Exception e) {
                bean.setResponseBody(e.toString());
                bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                callback.resultCallback(bean);
            }
        } else {
            bean.initStatus(ResponseStatusEnum.RESPONSE_LACKPARAMS);
            callback.resultCallback(bean);
        }
    }

    public void toSaveImage(Activity activity, JSONArray args, ResponseCallback callback) {
        ResponseBaseBean bean = ResponseBaseBean.getSuccessBean();
        if (args != null && args.length() >= 1) {
            try {
                JSONObject obj = args.getJSONObject(0);
                // This key holds the Base64 image string passed to saveBase64ToPhotosAlbum.
                String saveImage = obj.getString("saveImage");
                if (!OtherUtils.isExternalStorageAvailable()) {
                    bean.setResponseBody("SD卡不可用！");
                    bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                    callback.resultCallback(bean);
                    return;
                }
                ImageOperatePlugin.saveBase64ToPhotosAlbum(activity, saveImage, callback);
            } catch (Exception e) {
                bean.setResponseBody(e.toString());
                bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                callback.resultCallback(bean);
            }
        } else {
            bean.initStatus(ResponseStatusEnum.RESPONSE_LACKPARAMS);
            callback.resultCallback(bean);
        }
    }
    
}
