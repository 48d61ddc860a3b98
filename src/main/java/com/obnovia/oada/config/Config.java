/*
 * Holds app-wide constants, namely two endpoint strings and the list of gender choices. It also
 * has a helper that tints the action bar's overflow menu icon by finding the button through its
 * content description after layout.
 */
package com.obnovia.oada.config;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obnovia.oada.R;

import java.util.ArrayList;

public class Config {

    public static String URL_LOGIN = "https://server.example/api/login.php";
    public static String URL_REGISTER = "https://server.example/api/register.php";

    public static String[] GENDER = {"Male", "Female", "Other"};

    /**
     * The listener is never removed, so the filter is reapplied on every global layout pass. This
     * covers the overflow button appearing only after the menu is built; passes before that find
     * no match and return early. The first matching view is assumed to be an AppCompatImageView.
     */
    public static void setOverflowButtonColor(final Activity activity, final int color) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setColorFilter(color);
            }
        });
    }

}
