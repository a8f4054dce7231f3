/*
 * Launches ActivityLoading through the full create-to-resume cycle and prints its class name. It
 * then walks the visible view tree depth-first, printing each non-empty TextView text and wrapping
 * buttons in brackets. A dialog that is showing is printed instead of the activity's window.
 */
package com.talvenix.mss;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvenix.mss.activity.ActivityLoading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from its launcher under Robolectric and prints what the user sees (README).
 * Left out of the test suite; run it with -Dtest=LaunchApp.
 */
public class LaunchApp extends AppTestCase {

    @Test
    public void launch() {
        Activity activity = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is used only while it is still showing; a dismissed one falls back to
        // the activity's decor view.
        print(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree, so its children are never walked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons are printed here too, marked with brackets as in
            // "[ OK ]".
            System.out.println((view instanceof android.widget.Button ? "[ " : "") + ((TextView) view).getText()
                    + (view instanceof android.widget.Button ? " ]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
