package com.talvenix.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.talvenix.mss.activity.ActivityLoading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends AppTestCase {

    @Test
    public void firstRunShowsConsentDialog() {
        Robolectric.buildActivity(ActivityLoading.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.tv_msg);
        assertTrue(text.getText().toString().contains("《隐私政策》"));
    }
}
