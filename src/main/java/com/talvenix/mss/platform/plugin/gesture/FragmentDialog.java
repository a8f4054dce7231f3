/*
 * Shows a two-button confirmation dialog whose title, message and button labels travel in the
 * fragment arguments, while click listeners and a layout flag are held in instance fields. A
 * static getInstance overload or the nested Builder creates the dialog, and onCreateView reads the
 * arguments back to fill and hide views. Each click dismisses the dialog and then calls the
 * matching listener. The show overloads add the fragment through one committed transaction and
 * skip the add when the activity is finishing or the tag is already present.
 */
package com.talvenix.mss.platform.plugin.gesture;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvenix.mss.R;

/**
 * Non-cancelable dialog with a left button, a right button and a close icon, all routed through
 * this class's onClick.
 */
public class FragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by getInstance but overwritten from the "Content" argument in onCreateView, so the
     * argument value is the one that ends up displayed.
     */
    public String mContent;
    public View.OnClickListener leftListener;
    public View.OnClickListener rightListener;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvLeftBtn;
    private TextView tvRightBtn;
    private ImageView ivColse;
    private ScrollView scrollView;
    /**
     * When true, onCreateView gives the scroll area a fixed height and left-aligns the message.
     * Only the third getInstance overload sets it.
     */
    private boolean style = false;
    private LinearLayout.LayoutParams layoutParams;

    public FragmentDialog() {
    }

    /**
     * Also stores whether each button should be drawn in the muted grey text color. Builder.build
     * goes through this overload.
     */
    public static FragmentDialog getInstance(String title, String content, String leftTxt, boolean isLeftNegative, String rightBtnTxt, boolean isRightNegative, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        FragmentDialog fragmentDialog = new FragmentDialog();
        fragmentDialog.leftListener = leftListener;
        fragmentDialog.rightListener = rightListener;
        fragmentDialog.mContent = content;
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("leftBtnTxt", leftTxt);
        bundle.putString("rightBtnTxt", rightBtnTxt);
        bundle.putBoolean("leftNegative",isLeftNegative);
        bundle.putBoolean("rightNegative",isRightNegative);

        fragmentDialog.setArguments(bundle);
        fragmentDialog.setCancelable(false);
        return fragmentDialog;
    }


    /**
     * Omits the negative flags, so both buttons keep their layout color because getBoolean returns
     * false for absent keys.
     */
    public static FragmentDialog getInstance(String title, String content, String leftTxt, String rightBtnTxt, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        FragmentDialog fragmentDialog = new FragmentDialog();
        fragmentDialog.leftListener = leftListener;
        fragmentDialog.rightListener = rightListener;
        fragmentDialog.mContent = content;
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("leftBtnTxt", leftTxt);
        bundle.putString("rightBtnTxt", rightBtnTxt);
        fragmentDialog.setArguments(bundle);
        fragmentDialog.setCancelable(false);
        return fragmentDialog;
    }

    /**
     * Unlike the other overloads, this one does not call setCancelable here, but onCreateView
     * still makes the dialog non-cancelable.
     */
    public static FragmentDialog getInstance(String title, String content, String leftTxt, String rightBtnTxt,
                                             View.OnClickListener leftListener, View.OnClickListener rightListener, boolean style) {
        FragmentDialog fragmentDialog = new FragmentDialog();
        fragmentDialog.leftListener = leftListener;
        fragmentDialog.rightListener = rightListener;
        fragmentDialog.style = style;
        fragmentDialog.mContent = content;
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("leftBtnTxt", leftTxt);
        bundle.putString("rightBtnTxt", rightBtnTxt);
        fragmentDialog.setArguments(bundle);
        return fragmentDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window's own title bar, so only the layout's tvDialogTitle
        // view shows a title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View savedView = inflater.inflate(R.layout.security_gesture_dialog_default, container, false);
        tvTitle = savedView.findViewById(R.id.tvDialogTitle);
        tvContent = savedView.findViewById(R.id.tvDialogContent);
        tvLeftBtn = savedView.findViewById(R.id.btnLeft);
        tvRightBtn = savedView.findViewById(R.id.btnRight);
        ivColse = savedView.findViewById(R.id.ivColse);
        scrollView = savedView.findViewById(R.id.scrollView);
        // Full width, with a height computed by CommonUtils.dp2px from 120, so long text scrolls
        // inside a bounded area.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(getActivity(), 120));
        if (style) {
            scrollView.setLayoutParams(layoutParams);
            tvContent.setGravity(Gravity.LEFT);
        }
        Bundle bundle = getArguments();

        String title = bundle.getString("Title");
        mContent = bundle.getString("Content");
        String leftBtn = bundle.getString("leftBtnTxt");
        String rightBtn = bundle.getString("rightBtnTxt");
        boolean leftNegative = bundle.getBoolean("leftNegative");
        boolean rightNegative = bundle.getBoolean("rightNegative");
        // A title equal to the literal text "null" hides the title view, while an actual null
        // title falls back to a default title string.
        if ("null".equals(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title == null ? "提示" : title);
        }
        tvContent.setText(mContent);
        // With no left label, the left button is removed and the close icon is shown instead. Both
        // views then lead to the same left action.
        if (leftBtn == null) {
            tvLeftBtn.setVisibility(View.GONE);
            ivColse.setVisibility(View.VISIBLE);
        } else {
            tvLeftBtn.setText(leftBtn);
        }
        // The muted color is applied even when the left button is hidden.
        if (leftNegative){
            tvLeftBtn.setTextColor(Color.parseColor("#999999"));
        }
        if (rightNegative){
            tvRightBtn.setTextColor(Color.parseColor("#999999"));
        }

        // A null right label leaves whatever text the layout defines.
        if (rightBtn != null) {
            tvRightBtn.setText(rightBtn);
        }
        tvLeftBtn.setOnClickListener(this);
        tvRightBtn.setOnClickListener(this);
        ivColse.setOnClickListener(this);
        // Re-applied on every view creation, so back presses and outside taps never close the
        // dialog, whichever factory built it.
        setCancelable(false);
        return savedView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon stands in for a left button without text.
            case R.id.ivColse:
            case R.id.btnLeft:
                // Dismiss runs before the listener, so a listener that opens another dialog does
                // not have to close this one first.
                FragmentDialog.this.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
                break;
            case R.id.btnRight:
                FragmentDialog.this.dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
                break;
        }
    }

    /**
     * Returns without showing when the activity is finishing or a fragment already exists under
     * the same tag. This prevents stacked duplicates, for example from a double tap.
     */
    public void show(FragmentActivity activity, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag(tag);
        if (activity.isFinishing() || dialog != null) {
            return;
        }
        this.show(fm, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss lets the dialog be added even after the activity has saved its
            // state, where a plain commit would throw.
            ft.commitAllowingStateLoss();
            // Running the transaction now makes the fragment added at once, so a quick second show
            // call sees isAdded or findFragmentByTag and does nothing.
            manager.executePendingTransactions();
        }

    }

  /**
   * Collects the same values as the factory methods. Any field never set stays null or false,
   * which leads to the defaults and hidden views described in onCreateView.
   */
  public static class Builder{

        private String title;
        private String content;
        private String leftTxt;
        private String rightTxt;
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;
        private boolean isLeftNegative = false;
        private boolean isRightNegative = false;

      public Builder setTitle(String title) {
          this.title = title;
          return this;
      }

      public Builder setContent(String content) {
          this.content = content;
          return this;
      }

      public Builder setLeftBtn(String leftTxt,View.OnClickListener leftListener) {
          this.leftTxt = leftTxt;
          this.leftListener = leftListener;
          return this;
      }

      public Builder setRightBtn(String rightTxt,View.OnClickListener rightListener){
          this.rightTxt = rightTxt;
          this.rightListener = rightListener;
          return this;
      }

      /**
       * Sets only the label, leaving any right listener set earlier unchanged. Clicking then just
       * dismisses if none was set.
       */
      public Builder setRight(String rightTxt) {
          this.rightTxt = rightTxt;
          return this;
      }

      public Builder setRightNegative(){
        isRightNegative = true;
         return this;
      }

      public Builder setLeftNegative(){
          isLeftNegative = true;
          return this;
      }

      public FragmentDialog build() {
          return FragmentDialog.getInstance(this.title, this.content,
                  this.leftTxt,isLeftNegative, rightTxt,isRightNegative,this.leftListener, this.rightListener);
      }

  }

}
