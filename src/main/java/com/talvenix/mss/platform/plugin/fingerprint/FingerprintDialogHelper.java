package com.talvenix.mss.platform.plugin.fingerprint;

import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listens on the fingerprint sensor for FingerprintDialog: a match reports success and closes the
 * dialog; a finger that does not match asks for another try; a sensor error reports error and
 * closes it.
 */
public class FingerprintDialogHelper extends FingerprintManager.AuthenticationCallback {
    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView status;
    private final FingerprintDialog.FingerprintCheckResult checkResult;
    private final FingerprintDialog dialog;
    private CancellationSignal cancellationSignal;

    public FingerprintDialogHelper(FingerprintManager fingerprintManager, ImageView icon, TextView status,
                                   FingerprintDialog.FingerprintCheckResult checkResult, FingerprintDialog dialog) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.status = status;
        this.checkResult = checkResult;
        this.dialog = dialog;
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (fingerprintManager == null) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        status.setText("请验证指纹");
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        status.setText("验证成功");
        if (checkResult != null) {
            checkResult.success();
        }
        dialog.dismiss();
    }

    @Override
    public void onAuthenticationFailed() {
        status.setText("指纹不匹配，请重试");
        status.setTextColor(Color.RED);
        icon.setColorFilter(Color.RED);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (cancellationSignal == null) {
            return;
        }
        status.setText(errString);
        if (checkResult != null) {
            checkResult.error();
        }
        dialog.dismiss();
    }
}
