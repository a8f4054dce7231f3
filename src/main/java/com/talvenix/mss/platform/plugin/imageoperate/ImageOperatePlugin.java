/*
 * Saves an image to the device photo album after asking for the storage write permission, taking
 * an http(s) link, a local jpg/png path or a Base64 string. Each public method starts from a
 * success bean, requests WRITE_EXTERNAL_STORAGE through RxPermissions, and inside the permission
 * consumer either keeps the bean or switches it to a failure status, usually with a message,
 * before handing it to the callback. Links are downloaded with Glide; local files and Base64 bytes
 * are decoded with BitmapFactory. Both paths end in ImageUtils.saveBitmapToAlbum, whose boolean
 * result chooses between success and failure.
 */
package com.talvenix.mss.platform.plugin.imageoperate;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.talvenix.mss.utils.ImageUtils;
import com.talvenix.mss.utils.RxPermissionHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.utils.ResponseBaseBean;
import org.apache.cordova.utils.ResponseCallback;
import org.apache.cordova.utils.ResponseStatusEnum;

/**
 * @Description: 图片操作类
 */

public class ImageOperatePlugin {
    /***
     * @Description: 保存网络图片或本地图片到系统相册
     * @param path 指定路径：http链接或者本地已存在的路径，可以是jpg,png后缀的一个
     */
    public static void saveImageToPhotosAlbum(final Activity activity, final String path, final ResponseCallback responseCallback){
        // The bean is created per call and starts as success, so success paths send it unchanged
        // and each failure branch must call initStatus itself before the callback.
        final ResponseBaseBean bean = ResponseBaseBean.getSuccessBean();
        // A null helper result means no permission request is made; the call answers at once with
        // RESPONSE_RETURN_RESULT_ERRORPERMISSIONS in the else branch at the end.
        RxPermissions rxPermissions = RxPermissionHelper.toRxPermissions(activity);
        if (rxPermissions != null){
            // requestEach emits one Permission for each requested name. Only one name is requested
            // here, so accept runs once per request, on an io thread: a permission answer comes on
            // the main thread, where Glide's blocking get() below may not run.
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).observeOn(Schedulers.io()).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) {
                    if (permission.granted){
                        if (TextUtils.isEmpty(path)){
                            bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                            bean.setResponseBody("指定路径为空");
                            responseCallback.resultCallback(bean);
                        } else {
                            // The extension is the text after the last dot. For example,
                            // "dir/photo.png" gives "png". A path with no dot gives lastIndexOf
                            // -1, so the whole path becomes the extension. The match is
                            // case-sensitive, so "PNG" is rejected, and a link such as "a.jpg?w=1"
                            // yields "jpg?w=1" and is rejected too.
                            String ext = path.substring(path.lastIndexOf(".") + 1);
                            if ("jpg".equals(ext) || "png".equals(ext)){
                                if (path.contains("http") && path.contains("://")){
                                    Bitmap bitmap = null;
                                    String erMsg = "";
                                    try {
                                        // Glide's get() blocks this io thread until the download
                                        // finishes. SIZE_ORIGINAL for both width and height keeps
                                        // the image at its full source size instead of scaling it
                                        // to a view.
                                        bitmap = Glide.with(activity)
                                                .asBitmap()
                                                .load(path)
                                                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                                .get();
                                    } catch (InterruptedException e) {
                                        // Either exception leaves bitmap null, so the else branch
                                        // below reports this text as the failure body.
                                        erMsg = e.toString();
                                    } catch (ExecutionException e) {
                                        erMsg = e.toString();
                                    }
                                    if (bitmap != null){
                                        // A failed save reports RESPONSE_FAIL with no body, unlike
                                        // the other failure branches.
                                        boolean saved = ImageUtils.saveBitmapToAlbum(activity, bitmap);
                                        if (saved){
                                            responseCallback.resultCallback(bean);
                                        } else{
                                            bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                                            responseCallback.resultCallback(bean);
                                        }
                                    } else {
                                        bean.setResponseBody(erMsg);
                                        bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                                        responseCallback.resultCallback(bean);
                                    }
                                } else {
                                    File file = new File(path);
                                    if (file.exists() && file.isFile()){
                                        // A file whose absolute path contains the public DCIM
                                        // directory path is refused, because it is taken to be in
                                        // the album already. The test is a plain substring match
                                        // on the path string.
                                        if (!path.contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())){
                                            // decodeFile returns null when the file cannot be
                                            // decoded, and that null is passed to
                                            // saveBitmapToAlbum as it is.
                                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                                            boolean saved = ImageUtils.saveBitmapToAlbum(activity, bitmap);
                                            if (saved){
                                                responseCallback.resultCallback(bean);
                                            } else{
                                                bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                                                responseCallback.resultCallback(bean);
                                            }
                                        } else {
                                            bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                                            bean.setResponseBody("指定路径的图片已存在系统相册中");
                                            responseCallback.resultCallback(bean);
                                        }
                                    } else {
                                        bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                                        bean.setResponseBody("指定路径不存在或者不是文件");
                                        responseCallback.resultCallback(bean);
                                    }
                                }
                            } else {
                                bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                                bean.setResponseBody("指定路径不是图片路径或图片链接");
                                responseCallback.resultCallback(bean);
                            }
                        }
                    } else {
                        // Both branches report the same NOTPERMISSIONS status. The caller cannot
                        // tell a plain denial from one where the rationale flag is false.
                        if(permission.shouldShowRequestPermissionRationale) {
                            bean.initStatus(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTPERMISSIONS);
                            responseCallback.resultCallback(bean);
                        } else {
                            bean.initStatus(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTPERMISSIONS);
                            responseCallback.resultCallback(bean);
                        }
                    }
                }
            });
        } else {
            bean.initStatus(ResponseStatusEnum.RESPONSE_RETURN_RESULT_ERRORPERMISSIONS);
            responseCallback.resultCallback(bean);
        }
    }

    /***
     * @Description: 保存图片的base64字符串到相册
     */
    public static void saveBase64ToPhotosAlbum(final Activity activity, final String base64, final ResponseCallback responseCallback){
        // Same bean flow as saveImageToPhotosAlbum, but no observeOn is applied, so the consumer
        // runs on the thread that delivers the permission result.
        final ResponseBaseBean bean = ResponseBaseBean.getSuccessBean();
        RxPermissions rxPermissions = RxPermissionHelper.toRxPermissions(activity);
        if (rxPermissions != null){
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) {
                    if (permission.granted){
                        if (TextUtils.isEmpty(base64)){
                            bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                            bean.setResponseBody("base64字符串为空");
                            responseCallback.resultCallback(bean);
                        } else {
                            // Input that is not valid Base64 makes Base64.decode throw an
                            // IllegalArgumentException inside this consumer, answered below.
                            Bitmap bitmap = base64ToBitmap(base64);
                            boolean saved = ImageUtils.saveBitmapToAlbum(activity, bitmap);
                            if (saved){
                                // The bean already holds the success status from getSuccessBean;
                                // setting it again here does not change the outcome.
                                bean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
                                responseCallback.resultCallback(bean);
                            } else{
                                bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                                responseCallback.resultCallback(bean);
                            }
                        }
                    } else {
                        if(permission.shouldShowRequestPermissionRationale) {
                            bean.initStatus(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTPERMISSIONS);
                            responseCallback.resultCallback(bean);
                        } else {
                            bean.initStatus(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTPERMISSIONS);
                            responseCallback.resultCallback(bean);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                // RxJava routes an exception thrown in the onNext consumer here. The callback then
                // gets RESPONSE_FAIL with the exception text as its body.
                @Override
                public void accept(Throwable throwable) {
                    bean.initStatus(ResponseStatusEnum.RESPONSE_FAIL);
                    bean.setResponseBody(throwable.toString());
                    responseCallback.resultCallback(bean);
                }
            });
        } else {
            bean.initStatus(ResponseStatusEnum.RESPONSE_RETURN_RESULT_ERRORPERMISSIONS);
            responseCallback.resultCallback(bean);
        }
    }

    /**
     * @Description: Base64 字符串转换为Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // No prefix is stripped, so the argument must be plain Base64 data. Base64.decode throws
        // IllegalArgumentException on malformed input.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image format.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
