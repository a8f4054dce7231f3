/*
 * Records a new gesture pattern in two draws and passes it to both the app preferences and the
 * hybrid layer. The first completed draw lights the matching thumbnails and asks for a second
 * draw. The second saves the view's indices through GestureUtil.setPwdToDisk, writes the gesture
 * flag, account and clientId to preferences, and answers GesturePassword.callbackContext with the
 * account data. An error either warns about a too-short first draw or resets to the first step.
 * The trail preference is set true on entry and back to false only after a save.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvenix.mss.R;
import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.platform.api_cordova.GesturePassword;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.talvenix.mss.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手势密码
 */
public class ActivitySetGesture extends FragmentActivity implements View.OnClickListener {

    /**
     * Key for the saved pattern and the account reported back; read from the gesture_account
     * extra.
     */
    private String account;
    private String title;
    /**
     * Passed back unchanged in the RESULT_OK intent so the caller can match the result.
     */
    private String callbackId;
    private String clientId;
    GestureView gestureView;
    TextView tvWarn;
    /**
     * 已绘制次数，需绘制2次
     */
    private int times = 0;
    TextView tvSkip;
    ImageView gesture_back;

    private ImageView iva, ivb, ivc, ivd, ive, ivf, ivg, ivh, ivi;
    /**
     * Thumbnails in cell order, so a pattern index from 0 to 8 picks iva through ivi; filled by
     * initView.
     */
    private List<ImageView> list = new ArrayList<ImageView>();
    /**
     * Indices of the last completed draw, which reset uses to unlight the thumbnails.
     */
    private int[] mIndexs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_gesture_activity_setgesture);
        initView();
        Intent intent = getIntent();
        account = intent.getStringExtra("gesture_account");
        clientId = intent.getStringExtra("gesture_clientId");
        callbackId = intent.getStringExtra("callbackId");

        // Marks a setup as in progress; cleared only after a successful second draw.
        PreferenceUtil.putBoolean("trail", true);

        gestureView.setOnCompleteListener(new GestureView.OnCompleteListener() {
            @Override
            public void onComplete(int[] index) {
                mIndexs = index;
                // First draw: only the thumbnails change and the step counter advances; nothing is
                // saved yet.
                if (times == 0) {
                    for (int i = 0; i < index.length; i++) {
                        list.get(index[i]).setImageDrawable(getResources().getDrawable(R.mipmap.security_gesture_gesturecirlebrownsmall));
                    }
                    tvWarn.setText("再次绘制解锁图案");
                    times++;
                } else if (times == 1) {
                    ToastUtils.showText("设置成功");
                    GestureUtil.setPwdToDisk(account, gestureView.getmIndexs());
                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "gesture_flag", "1");
                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "gesture_account", account);
                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "gesture_clientId", clientId);
                    SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "user_account", account);
                    PreferenceUtil.putBoolean("trail", false);
                    if (!TextUtils.equals(clientId, SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "fingerprint_clientId"))) {
                        //指纹设置的clientid 与 当前获取的不对等 则修改指纹标志位
                        SharePreferenceHelper.saveString(MainApplication.getMyApplicationContext(), "fingerprint_flag", "0");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("callbackId", callbackId);
                    setResult(Activity.RESULT_OK, intent);

                    //把结果传给混合开发
                    String gesture = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_flag");
                    String gesturePwd = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), account);
                    Map<String, Object> data = new HashMap<>();
                    data.put("account",account);
                    data.put("clientId",clientId);
                    data.put("hasGesFlag",gesture);
                    data.put("password",gesturePwd);

                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("code", "1");
                        jsonobj.put("data", new JSONObject(data));
                        jsonobj.put("msg", "请求成功");
                        // Uses the static callbackContext held by GesturePassword, so that context
                        // has to be set before a second draw completes here.
                        GesturePassword.callbackContext.success(jsonobj);
                    } catch (JSONException e) {
                    }

                    finish();

                }
            }

            @Override
            public void onError(boolean short4) {
                // Only a too-short first draw keeps the current step with a warning; any other
                // error, including a short second draw, goes to reset with the mismatch message.
                if (short4 && times == 0) {
                    tvWarn.setText("您的手势密码过于简单，至少4位");
                } else {
                    reset();
                }

            }

        });
        tvSkip.setOnClickListener(this);
        gesture_back.setOnClickListener(this);
    }

    /**
     * Returns to the first step: clears the view's current trace, unlights the thumbnails of the
     * last completed draw and sets times back to 0.
     */
    private void reset() {
        gestureView.clearCurrent();
        for (int i = 0; i < mIndexs.length; i++) {
            list.get(mIndexs[i]).setImageDrawable(getResources().getDrawable(R.mipmap.security_gesture_unselectedsmall));
        }
        times = 0;
        tvWarn.setText("两次绘制图案不一致，请重新绘制");
    }

    public void initView() {
        tvWarn = (TextView) findViewById(R.id.tvWarn);
        gestureView = (GestureView) findViewById(R.id.cl);
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        gesture_back = (ImageView) findViewById(R.id.gesture_back);

        iva = (ImageView) findViewById(R.id.iva);
        ivb = (ImageView) findViewById(R.id.ivb);
        ivc = (ImageView) findViewById(R.id.ivc);
        ivd = (ImageView) findViewById(R.id.ivd);
        ive = (ImageView) findViewById(R.id.ive);
        ivf = (ImageView) findViewById(R.id.ivf);
        ivg = (ImageView) findViewById(R.id.ivg);
        ivh = (ImageView) findViewById(R.id.ivh);
        ivi = (ImageView) findViewById(R.id.ivi);

        list.add(iva);
        list.add(ivb);
        list.add(ivc);
        list.add(ivd);
        list.add(ive);
        list.add(ivf);
        list.add(ivg);
        list.add(ivh);
        list.add(ivi);
    }

    protected void initData() {
        setTitle("");
    }

    @Override
    public void onBackPressed() {
        // Back finishes only while title is empty; otherwise the press is ignored, because super
        // is not called.
        if (TextUtils.isEmpty(title)) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The skip text and the back icon both close the screen without saving anything.
            case R.id.tvSkip:
            case R.id.gesture_back:
                finish();
                break;
        }
    }

}
