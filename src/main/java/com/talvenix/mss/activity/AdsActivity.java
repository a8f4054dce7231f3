/*
 * Full-screen ad splash between ActivityLoading and MainActivity. initData reads the cached ad
 * JSON, shows the first entry's image and starts a countdown of that entry's seconds.
 * SecondsHandler ticks the countdown once a second through handleSec, which updates the skip
 * button and opens MainActivity when the count runs out. Tapping skip or the image also leaves,
 * and sets isClick so that later ticks stop. An empty cache, a code other than "00", an empty list
 * or a missing time goes straight to MainActivity.
 */
package com.talvenix.mss.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvenix.mss.R;
import com.talvenix.mss.bean.AdBean;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.Utils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdsActivity extends AppCompatActivity {
    TextView btnJump;
    ImageView ivAdImg;
    Handler secHandler;
    Runnable runnable;
    private SPUtil sputil;
    private String adData = "";
    /**
     * Holds 3 until initData replaces it with the ad's imageTimes value.
     */
    private int countDownSecs = 3;
    /**
     * Set by any tap that leaves this screen, so that the timer does not start MainActivity a
     * second time.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Lays the content out under the status bar and uses dark status-bar icons; the next lines
        // make both system bars transparent so the ad image fills the screen.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        Window window = getWindow();
        // 沉浸全局设置标志
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_ads);
        initView();
        // Uses 1.2 times the status bar height (for example 50 px gives 60) and 30 dp as the skip
        // button's margins, which keeps it clear of the status bar the layout now draws under.
        Utils.setViewMargin(btnJump, 0, 0, (int) (Utils.getStatusBarHeight(AdsActivity.this) * 1.2), (int) Utils.dp2px(AdsActivity.this, 30));
        sputil = new SPUtil(this, "cache");
        initData();
    }

    private void initView() {
        btnJump = (TextView) findViewById(R.id.btn_jump);
        ivAdImg = (ImageView) findViewById(R.id.iv_ad_img);
    }

    /**
     * The ad comes from the ad_data cache written by ActivityLoading. An empty cache, or one without
     * an ad, goes straight to MainActivity.
     */
    private void initData() {
        sputil = new SPUtil(this, "cache");
        adData = sputil.getString("ad_data", "");
        if (!TextUtils.isEmpty(adData)) {
            Gson gson = new Gson();
            AdBean adBean = gson.fromJson(adData, AdBean.class);
            if (TextUtils.equals(adBean.getCode(), "00")) {
                List<AdBean.DataBean> adBeanData = adBean.getData();
                if (adBeanData.size() > 0) {
                    Utils.loadImg(this, ivAdImg, adBeanData.get(0).getImagePath());
                    String time = adBeanData.get(0).getImageTimes();
                    if (time != null) {
                        // For example "5": the ticks show 4, 3, 2, 1 and 0, and the tick at about
                        // six seconds reaches -1 and opens MainActivity.
                        countDownSecs = Integer.parseInt(adBeanData.get(0).getImageTimes());
                        secHandler = new SecondsHandler(AdsActivity.this);
                        // The first tick carries what 1, the only message handleSec acts on.
                        secHandler.sendEmptyMessageDelayed(1, 1000);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                jumpToNextPage();
                                btnJump.setText(countDownSecs + "  跳过");
                            }
                        };
                    } else {
                        jumpToNextPage();
                    }
                } else {
                    jumpToNextPage();
                }
            } else {
                jumpToNextPage();
            }

        } else {
            jumpToNextPage();
        }

        btnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick = true;
                jumpToNextPage();
            }
        });
        // Re-parses the cached JSON. An ad with a URL opens MainActivity with ad_url and ad_name
        // extras, while an empty URL behaves like the skip button.
        ivAdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                AdBean adBean = gson.fromJson(adData, AdBean.class);
                if (TextUtils.equals(adBean.getCode(), "00")) {
                    List<AdBean.DataBean> adBeanData = adBean.getData();
                    String adUrl = adBeanData.get(0).getImageUrl();
                    if (!TextUtils.isEmpty(adUrl)) {
                        Intent intent = new Intent(AdsActivity.this, MainActivity.class);
                        intent.putExtra("ad_url", adUrl);
                        intent.putExtra("ad_name", adBeanData.get(0).getImageName());
                        isClick = true;
                        startActivity(intent);
                        finish();
                    } else {
                        isClick = true;
                        jumpToNextPage();
                    }

                }
            }
        });
    }

    /**
     * Each exit path ends here, or starts MainActivity directly, and then finishes this screen.
     */
    private void jumpToNextPage() {
        Intent intent = new Intent(AdsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Each tick first decrements the counter, then either jumps when it reaches -1 or shows the
     * new count and schedules the next tick one second later.
     */
    public void handleSec(Message msg) {
        if (msg.what == 1) {
            countDownSecs--;
            // After skip, or any tap on the ad, sets isClick, later ticks do nothing.
            // This stops a second jump to MainActivity.
            if (!isClick) {
                if (countDownSecs == -1) {
                    jumpToNextPage();
                } else {
                    btnJump.setText(countDownSecs + "  跳过");
                    secHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }

    /**
     * Holds the activity weakly so that queued ticks do not keep a finished AdsActivity reachable;
     * if the activity has been collected, ticks are dropped.
     */
    public static class SecondsHandler extends Handler {
        private final WeakReference<AdsActivity> mActivity;

        public SecondsHandler(AdsActivity activity) {
            mActivity = new WeakReference<AdsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AdsActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleSec(msg);
            }
        }
    }
}
