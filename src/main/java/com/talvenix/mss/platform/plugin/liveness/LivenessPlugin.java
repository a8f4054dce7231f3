/*
 * Requests the camera and storage write permissions, then launches MotionLivenessActivity with
 * settings read from PreferenceUtil and the caller's callbackId as extras. The activity is started
 * for a result with request code Liveness.LIVENESS_RECOGNITION, so its outcome comes back through
 * the host activity's onActivityResult. A refused permission is reported through the
 * LivenessResult error method.
 */
package com.talvenix.mss.platform.plugin.liveness;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.talvenix.mss.platform.api_cordova.Liveness;
import com.talvenix.mss.utils.RxPermissionHelper;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.util.util.PreferenceUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;

public class LivenessPlugin {
    public static void livenessRecognition(final Activity activity, JSONArray args, final String callbackId, final LivenessModule.LivenessResult result) {
        RxPermissions rxPermissions = RxPermissionHelper.toRxPermissions(activity);
        // accept runs once for both permissions: with both granted it starts the liveness
        // activity, otherwise it reports an error.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    Intent intent = new Intent(activity, MotionLivenessActivity.class);
                                    // The difficulty, voice and sequence settings are read from
                                    // PreferenceUtil at launch, so changes to them only affect
                                    // later launches.
                                    intent.putExtra("extra_difficulty", PreferenceUtil.getDifficulty());
                                    intent.putExtra("extra_voice", PreferenceUtil.isInteractiveLivenessVoiceOn());
                                    intent.putExtra("extra_sequences", PreferenceUtil.getSequence());
                                    // Carries the callback id into the liveness activity so its
                                    // result can be matched to the original caller.
                                    intent.putExtra("callbackId", callbackId);
                                    // This request code is what lets onActivityResult tell this
                                    // liveness result apart from other results the activity
                                    // receives.
                                    activity.startActivityForResult(intent, Liveness.LIVENESS_RECOGNITION);
                                } else {
                                    // Reached when either permission is refused; the message says
                                    // the app lacks the required permissions.
                                    result.error("应用缺少相关权限");
                                }
                            }
                        });
    }
}
