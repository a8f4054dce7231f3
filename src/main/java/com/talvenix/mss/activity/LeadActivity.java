package com.talvenix.mss.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talvenix.mss.utils.SPUtil;

/**
 * Lead page after the splash: marks that the app has been opened (ActivityLoading reads
 * isFirstLogin) and opens MainActivity.
 */
public class LeadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SPUtil(this, "cache").putString("isFirstLogin", "1");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
