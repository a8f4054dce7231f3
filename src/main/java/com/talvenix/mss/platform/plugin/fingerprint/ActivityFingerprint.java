/*
 * Shows a login screen that first runs a fingerprint check and reports the outcome as a JSON reply
 * through the static LoginCheckPlugin.context. onCreate loads the stored client id, avatar URL and
 * masked phone number, then starts the check. Each result path, the back key, and the phone and
 * user-login links send one reply with code, data and msg, then close the screen. The data action
 * value tells the caller what happened: 1 after a passed fingerprint check, 4 for phone login and
 * 3 for user login. The gesture link instead opens ActivityGestureLogin and closes without a
 * reply.
 */
package com.talvenix.mss.platform.plugin.fingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvenix.mss.R;
import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.platform.api_cordova.LoginCheckPlugin;
import com.talvenix.mss.platform.plugin.gesture.ActivityGestureLogin;
import com.talvenix.mss.utils.SharePreferenceHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.apache.cordova.utils.ResponseStatusEnum;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFingerprint extends FragmentActivity implements View.OnClickListener {
    private LinearLayout gesture_login_lay;
    TextView tvLoginName;
    TextView tv_gesture_login;
    TextView tv_user_login;
    TextView tv_phone_login;
    ImageView user_fingerprint_im;
    ImageView loginUserHeaderImg;
    /**
     * Holds the masked phone number after onCreate, so the gesture screen receives the masked form
     * too.
     */
    private String account;
    /**
     * Avatar URL from preferences, used both for Glide and as an extra for the gesture screen.
     */
    private String userHeader = "";
    /**
     * Starts empty and is replaced in onCreate; every success reply copies it into data.clientId.
     */
    String clientId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        initview();

        clientId = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "new_clientId");
        userHeader = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "new_headImageUrl");
        account = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "new_mobile");
        // Keeps the first three characters and everything from the eighth on, e.g. 12345678901
        // becomes "123 **** 8901". Empty values, or values of seven characters or fewer, are shown
        // unchanged.
        if (!TextUtils.isEmpty(account) && account.length() > 7) {
            account = account.substring(0, 3) + " **** " + account.substring(7);
        }

        // If the preference lookup yields null, string concatenation makes the label read (null).
        tvLoginName.setText("(" + account + ")");
        RequestOptions options = RequestOptions.circleCropTransform();

        // The default header icon shows while the avatar loads and when loading fails, including
        // for an empty URL.
        options = options.placeholder(R.mipmap.icon_login_user_header)
                .error(R.mipmap.icon_login_user_header);
        Glide.with(ActivityFingerprint.this)
                .load(userHeader)
                .centerCrop()
                .apply(options)
                .into(loginUserHeaderImg);
        showFingerprint();
    }

    private void showFingerprint() {
        // The result comes back through FringerPrintResult. Only RESPONSE_SUCCESS and
        // RESPONSE_PARAMERROR reply and close; any other status leaves the screen open with no
        // reply sent.
        FingerprintPlugin.checkFingerprintSupport(this, new FringerPrintResult() {
            // Created once per callback object, so each showFingerprint call starts with a fresh
            // failure reply.
            JSONObject backH5Data = new JSONObject();

            @Override
            public void fringerResult(ResponseStatusEnum result, String msg) {
                if (result == ResponseStatusEnum.RESPONSE_SUCCESS) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    try {
                        // Action 1 marks a passed fingerprint check, and haveUser is sent only on
                        // this path.
                        dataObject.put("action", "1");
                        dataObject.put("clientId", clientId);
                        dataObject.put("haveUser", "1");
                        jsonObject.put("code", "1");
                        jsonObject.put("data", dataObject);
                        jsonObject.put("msg", "校验通过");
                        LoginCheckPlugin.context.success(jsonObject);
                        // finish runs only after a reply was sent; a JSONException skips both and
                        // leaves the screen open.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result == ResponseStatusEnum.RESPONSE_PARAMERROR) {
                    try {
                        backH5Data.put("code", "0");
                        backH5Data.put("data", new JSONObject());
                        backH5Data.put("msg", "校验不通过");
                        // The failure reply uses code "0" and an empty data object, but it still
                        // goes through success on the plugin context.
                        LoginCheckPlugin.context.success(backH5Data);

                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Back closes the screen with the same reply as a failed check.
     */
    @Override
    public void onBackPressed() {
        // A JSONException only skips the reply; super.onBackPressed still runs and closes the
        // screen.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "0");
            jsonObject.put("data", new JSONObject());
            jsonObject.put("msg", "校验不通过");
            LoginCheckPlugin.context.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    private void initview() {
        loginUserHeaderImg = findViewById(R.id.login_user_header_img);
        user_fingerprint_im = findViewById(R.id.user_fingerprint_im);
        tvLoginName = findViewById(R.id.login_num);
        tv_gesture_login = findViewById(R.id.tv_gesture_login);
        tv_user_login = findViewById(R.id.tv_user_login);
        tv_phone_login = findViewById(R.id.tv_phone_login);
        gesture_login_lay = findViewById(R.id.gesture_login_lay);

        // The gesture option appears only when gesture_flag equals "1"; a null or any other value
        // hides it.
        String isInputGesture = SharePreferenceHelper.getString(MainApplication.getMyApplicationContext(), "gesture_flag");
        if (TextUtils.equals(isInputGesture, "1")) {
            gesture_login_lay.setVisibility(View.VISIBLE);
        } else {
            gesture_login_lay.setVisibility(View.GONE);
        }

        // All four controls route to onClick, which switches on the view id.
        tv_gesture_login.setOnClickListener(this);
        user_fingerprint_im.setOnClickListener(this);
        tv_phone_login.setOnClickListener(this);
        tv_user_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gesture_login:

                Intent gestureLoginIntent = new Intent(ActivityFingerprint.this, ActivityGestureLogin.class);
                gestureLoginIntent.putExtra("headImageUrl", userHeader);
                gestureLoginIntent.putExtra("mobile", account);
                startActivity(gestureLoginIntent);
                // Closes without any LoginCheckPlugin reply; the gesture screen takes over from
                // here.
                finish();
                break;
            case R.id.user_fingerprint_im:
                // Tapping the icon starts a new check with a new result callback.
                showFingerprint();
                break;

            case R.id.tv_phone_login:
                JSONObject jsonObject = new JSONObject();
                JSONObject dataObject = new JSONObject();
                try {
                    // Action 4 marks phone login; unlike the fingerprint path, no haveUser field
                    // is sent.
                    dataObject.put("action", "4");
                    dataObject.put("clientId", clientId);
                    jsonObject.put("code", "1");
                    jsonObject.put("data", dataObject);
                    jsonObject.put("msg", "校验通过");
                    LoginCheckPlugin.context.success(jsonObject);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_user_login:
                JSONObject userCallbackObject = new JSONObject();
                JSONObject userDataObject = new JSONObject();
                try {
                    // Action 3 marks user login; otherwise the reply has the same shape as the
                    // phone branch.
                    userDataObject.put("action", "3");
                    userDataObject.put("clientId", clientId);
                    userCallbackObject.put("code", "1");
                    userCallbackObject.put("data", userDataObject);
                    userCallbackObject.put("msg", "校验通过");
                    LoginCheckPlugin.context.success(userCallbackObject);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
