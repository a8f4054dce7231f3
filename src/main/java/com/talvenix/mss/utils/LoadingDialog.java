/*
 * Shows a full-screen, non-cancelable loading dialog with an endlessly spinning image, and keeps
 * one current instance in static fields. createDialog closes any earlier dialog, inflates the
 * layout, starts the rotation and sizes the window to the display's real pixel size. Callers then
 * chain setMessage and show. dismiss clears the statics, after which show and setMessage do
 * nothing until createDialog runs again.
 */
package com.talvenix.mss.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvenix.mss.R;

public class LoadingDialog extends Dialog {

    /**
     * These statics are shared by every instance. show, dismiss and setMessage test them, not the
     * instance they are called on.
     */
    public static LoadingDialog dialog;
    public static Activity act;
    /**
     * Set by each createDialog call, so setRlRootHasImgBg must follow createDialog or it throws
     * NullPointerException.
     */
    private static View rlRoot;
    private static ImageView ivBg;

    private LoadingDialog(Activity context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog createDialog(Activity context) {

        // Closing goes through the dismiss override, which also clears act before the new dialog
        // replaces both.
        if (null != dialog) {
            //先dismiss 然后再重新设置为null
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        // At this point dialog is always null, so a finishing activity gets null back and callers
        // must check before chaining.
        if (context.isFinishing())
            return dialog;

        act = context;
        dialog = new LoadingDialog(context, R.style.progress_dialog);
        View view = act.getLayoutInflater().inflate(R.layout.loading_dialog, null);
        ImageView progressBar = (ImageView) view.findViewById(R.id.progressBar);
        rlRoot = view.findViewById(R.id.rl_root);
        ivBg = (ImageView) view.findViewById(R.id.iv_bg);
        //获取动画
        ObjectAnimator rotation = ObjectAnimator.ofFloat(progressBar, "rotation", 0, 360);
        rotation.setDuration(2000);
        rotation.setInterpolator(new LinearInterpolator());
        // One full turn every 2 seconds.
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.start();
        dialog.setContentView(view);

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, system bar areas included. A 1080 by 2340 display
        // gives a window of 1080 by 2340.
        act.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int widthPix = metrics.widthPixels;
        int heightPix = metrics.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

        p.width = widthPix;
        p.height = heightPix;
        dialog.getWindow().setAttributes(p);

        // The back key cannot close it; only dismiss does.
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

    public LoadingDialog setMessage(String message) {

        // Writes into the current static dialog's text view, and shows empty text for a null
        // message. It returns that dialog, or null when none exists, in which case a chained
        // show() throws.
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

            // Adding a window for a finishing activity can throw, so showing is skipped.
            if (act.isFinishing()) {
                return;
            }

            //先dismiss
            if (isShowing()) {
                // The window only: the override below would clear dialog and act, and a later
                // dismiss() could then no longer close this one.
                super.dismiss();
            }

            super.show();
        } catch (Exception e) {
            // Any failure during show drops the dialog, so later calls do nothing until
            // createDialog. act is left set.
            dialog = null;
        }
    }

    @Override
    public void dismiss() {
        try {

            // The statics are cleared even when the activity is finishing and the window close is
            // skipped. Exceptions here are swallowed.
            if (dialog != null && null != act) {
                if (act != null && !act.isFinishing())
                    super.dismiss();
                dialog = null;
                act = null;
            }
        } catch (Exception e) {
        }
    }

    public void setRlRootHasImgBg(boolean hasBg) {
        if (hasBg) {
            ivBg.setVisibility(View.VISIBLE);
        } else {
            rlRoot.setBackground(null);
            ivBg.setVisibility(View.GONE);
        }

    }
}
