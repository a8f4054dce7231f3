/*
 * Hosts a fingerprint prompt as a retained dialog fragment. onCreateView builds the layout and a
 * FingerprintDialogHelper that drives the icon and status text and reports to the check-result
 * callback. onResume sizes the window and starts listening, and onPause stops it. setCheckResult
 * must be called before the view is created, because the helper captures the callback at that
 * point. setCancelButton must be called before cancel can be tapped, and setmCryptoObject before
 * the dialog resumes.
 */
package com.talvenix.mss.platform.plugin.fingerprint;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvenix.mss.R;

public class FingerprintDialog extends DialogFragment {
    private ImageView fingerprintIcon;
    private FingerprintDialogHelper helper;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintCheckResult checkResult;
    private FingerprintCheckResult cancelButton;
    private TextView fingerprintStatus;
    private Button mCancelButton;
    private View rootView;
    /**
     * Only the FINGERPRINT stage starts listening in onResume, and nothing in this class reassigns
     * mStage.
     */
    private Stage mStage = Stage.FINGERPRINT;

    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //所有使用这个fragment的activity避免屏幕配置变化时重新创建
        setRetainInstance(true);
        //设置一个dialog的样式
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取dialog的指纹图标与状态文本信息
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        mCancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports through cancelButton's success method, not error, and then closes
                // the dialog.
                cancelButton.success();
                dismiss();
            }
        });
        mCancelButton.setText("取消");
        fingerprintStatus = (TextView) rootView.findViewById(R.id.fingerprint_status);

        fingerprintIcon = (ImageView) rootView.findViewById(R.id.fingerprint_icon);
        // checkResult is handed over here, so calling setCheckResult after this point does not
        // reach this helper.
        helper = new FingerprintDialogHelper(getActivity().getSystemService(FingerprintManager.class), fingerprintIcon, fingerprintStatus, checkResult,this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fingerprintManager = context.getSystemService(FingerprintManager.class);
    }

    @Override
    //在resume中启动helper监听
    public void onResume() {
        super.onResume();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // For example, a 1080-pixel-wide display gives a dialog width of 756; the cast truncates
        // any fraction.
        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
        //设置dialog的宽是屏幕宽度*0.7
        params.width = (int) (width*0.7);
        this.getDialog().getWindow().setAttributes(params);
        if(mStage==Stage.FINGERPRINT){
            // The crypto object is passed as stored and may be null if setmCryptoObject was never
            // called.
            helper.startListening(mCryptoObject);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Each pause stops the helper, and onResume starts it again only in the FINGERPRINT stage.
        helper.stopListening();
    }

    public void setmCryptoObject(FingerprintManager.CryptoObject mCryptoObject) {
        this.mCryptoObject = mCryptoObject;
    }
    public void setCheckResult(FingerprintCheckResult checkResult) {
        this.checkResult = checkResult;
    }

    public void setCancelButton(FingerprintCheckResult backTo) {
        this.cancelButton = backTo;
    }

    /**
     * Used both for the check outcome and for the cancel button; the cancel path only ever calls
     * success.
     */
    public interface FingerprintCheckResult{
        /**
         * 校验成功
         */
        void success();

        /**
         * 校验失败
         */
        void error();

    }

}
