/*
 * Shows a bottom sheet with two share targets and opens ShareActivity for the one tapped. execute
 * copies the title, description, link and image URL from the first JSON argument into fields,
 * whatever the action name. It then builds the dialog on the UI thread. Each button's click
 * handler reads those fields when it fires, so they must stay set until then.
 */
package com.talvenix.mss.platform.api_cordova;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talvenix.mss.R;
import com.talvenix.mss.ShareActivity;
import com.talvenix.mss.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends CordovaPlugin {

    private static final String TAG = Share.class.getName();

    private String titleText = "";
    private String webDesc = "";
    private String webUrl = "";
    private String imgUrl = "";
    private int scene = 0;
    private int shareType = 1;
    private View mView;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Fields are assigned one by one, so a missing later key throws after the earlier fields
        // have already been replaced.
        JSONObject param = args.getJSONObject(0);
        titleText = param.getString("title_text");
        webDesc = param.getString("web_desc");
        webUrl = param.getString("web_url");
        imgUrl = param.getString("img_url");
        scene = param.getInt("type");
        shareType = param.getInt("share_type");
        // execute runs on the bridge thread; the popup is a dialog, made on the UI thread.
        cordova.getActivity().runOnUiThread(this::initPopWindow);
        return true;
    }

    public void initPopWindow() {
        // A new dialog and view are built on every call; mView keeps only the latest one.
        final Dialog dialog = new Dialog(cordova.getContext(), R.style.common_dialog);
        mView = LayoutInflater.from(cordova.getContext()).inflate(R.layout.popwindow_share, null);
        LinearLayout friendLL = mView.findViewById(R.id.layout_friend);
        LinearLayout timelineLL = mView.findViewById(R.id.layout_timeline);
        friendLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(cordova.getContext(), ShareActivity.class);
                intent.putExtra("title_text", titleText);
                intent.putExtra("web_desc", webDesc);
                intent.putExtra("web_url", webUrl);
                intent.putExtra("img_url", imgUrl);
                // The friend option always sends type 0 and share_type 2.
                intent.putExtra("type", 0);
                intent.putExtra("share_type", 2);
                cordova.getContext().startActivity(intent);
            }
        });
        timelineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(cordova.getContext(), ShareActivity.class);
                intent.putExtra("title_text", titleText);
                intent.putExtra("web_desc", webDesc);
                intent.putExtra("web_url", webUrl);
                intent.putExtra("img_url", imgUrl);
                // The timeline option differs from the friend option only in sending type 1.
                intent.putExtra("type", 1);
                intent.putExtra("share_type", 2);
                cordova.getContext().startActivity(intent);
            }
        });
        // The content view is set before the window attributes are read and changed, and the sheet
        // is fixed at full width, 120 dp high and pinned to the bottom.
        dialog.setContentView(mView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        lp.height = (int) Utils.dp2px(cordova.getContext(), 120);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

}
