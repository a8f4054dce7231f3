/*
 * Shows a non-cancelable loading dialog with a spinning image, using the same single-instance
 * static pattern as LoadingDialog. It has its own layout, centered gravity and no full-screen
 * sizing. Its statics are separate from LoadingDialog's, so one of each can exist at the same
 * time.
 */
package com.talvenix.mss.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvenix.mss.R;

public class LoadingDialogWithImgBg extends Dialog {

    /**
     * Shared by every instance. The instance methods test these, not the object they are called
     * on.
     */
    public static LoadingDialogWithImgBg dialog;
    public static Activity act;

    private LoadingDialogWithImgBg(Activity context, int theme) {
        super(context, theme);
    }

    public static LoadingDialogWithImgBg createDialog(Activity context) {

        if (null != dialog) {
            //先dismiss 然后再重新设置为null
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        // dialog is always null here, so callers get null for a finishing activity.
        if (context.isFinishing())
            return dialog;

        act = context;
        dialog = new LoadingDialogWithImgBg(context, R.style.progress_dialog);
        View view = act.getLayoutInflater().inflate(R.layout.loading_dialog_withimgbg, null);
        ImageView progressBar = (ImageView) view.findViewById(R.id.progressBar);

        //获取动画
        ObjectAnimator rotation = ObjectAnimator.ofFloat(progressBar, "rotation", 0, 360);
        rotation.setDuration(2000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.start();
        dialog.setContentView(view);

        // Unlike LoadingDialog, width and height are not set; only gravity is changed on the
        // window attributes.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Back key presses do not close it; only dismiss does.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (dialog == null) {
            return;
        }
    }

    /**
     * Works on the static dialog, with a null message shown as empty text. It returns null when no
     * dialog exists, which makes a chained show() throw.
     */
    public LoadingDialogWithImgBg setMessage(String message) {

        if (null != dialog) {

            TextView tv = (TextView) dialog.findViewById(R.id.loading_dialog_tv);

            if (tv != null) {
                if (message != null) {
                    tv.setText(message);
                } else {
                    tv.setText("");
                }
            }
            return dialog;
        }

        return dialog;
    }

    @Override
    public void show() {
        try {

            //如果已经dismiss之后，消息弹出对话框并不会去执行show动作
            if (null == dialog || null == act) {
                return;
            }

            if (act.isFinishing()) {
                return;
            }

            //先dismiss
            if (isShowing()) {
                // The window only: the override below would clear the statics before super.show().
                super.dismiss();
            }

            super.show();
        } catch (Exception e) {
            // A failed show drops the dialog, so show and setMessage are no-ops until createDialog
            // runs again. act stays set.
            dialog = null;
        }
    }

    @Override
    public void dismiss() {
        try {

            // The statics are cleared even when the finishing activity keeps the window close from
            // running. Exceptions are swallowed.
            if (dialog != null && null != act) {
                if (act != null && !act.isFinishing())
                    super.dismiss();
                dialog = null;
                act = null;
            }
        } catch (Exception e) {
        }
    }
}
