package com.talvenix.mss.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvenix.mss.utils.UrlConstants;

/**
 * The privacy policy, opened from the consent dialog's text.
 */
public class WebviewActivity extends BaseActivity {
    public static final String PRIVACY_URL = UrlConstants.MainUrl + "/essh5/#/privacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(PRIVACY_URL);
    }
}
