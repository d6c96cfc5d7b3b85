package com.lannorio.sdk.base.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lannorio.sdk.base.notchfit.args.NotchProperty;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.notchfit.callback.NotchReadyCallback;

import java.util.ArrayList;

/**
 * Fits a screen to the display cutout: sets the screen type, moves the given views and the toolbar
 * away from the cutout and reports the cutout to the callback. Views, toolbar and callback may be
 * null. A device without a cutout reports no notch.
 */
public class NotchFitManager {

    public static void fitNotch(Activity activity, View content, View toolbar, NotchScreenType type,
                                NotchReadyCallback callback) {
        ArrayList<View> contents = new ArrayList<View>();
        if (content != null) {
            contents.add(content);
        }
        fitNotch(activity, contents, toolbar, type, callback);
    }

    /**
     * The same for several views. An ArrayList, unlike any interface, can't also be a View, so a
     * findViewById result passed above is no ambiguous argument.
     */
    public static void fitNotch(final Activity activity, final ArrayList<View> contents, final View toolbar,
                                NotchScreenType type, final NotchReadyCallback callback) {
        if (type == NotchScreenType.FULL_SCREEN) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        // The insets are known once the window is attached, so the fitting runs after that.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                NotchProperty property = getNotchProperty(activity);
                if (property.hasNotch()) {
                    int size = property.getNotchSize();
                    NotchProperty.CutOutLocation location = property.getCutOutLocation();
                    if (toolbar != null) {
                        pad(toolbar, location, size);
                    }
                    for (View view : contents) {
                        // A top cutout is covered by the toolbar when there is one.
                        if (view != null && (toolbar == null || location != NotchProperty.CutOutLocation.TOP)) {
                            pad(view, location, size);
                        }
                    }
                }
                if (callback != null) {
                    callback.onNotchReady(property);
                }
            }
        });
    }

    /**
     * Reads the cutout of the activity's window; before the window is attached it reports none.
     */
    public static NotchProperty getNotchProperty(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return new NotchProperty(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        }
        return new NotchProperty(0, 0, 0, 0);
    }

    private static void pad(View view, NotchProperty.CutOutLocation location, int size) {
        view.setPadding(view.getPaddingLeft() + (location == NotchProperty.CutOutLocation.LEFT ? size : 0),
                view.getPaddingTop() + (location == NotchProperty.CutOutLocation.TOP ? size : 0),
                view.getPaddingRight() + (location == NotchProperty.CutOutLocation.RIGHT ? size : 0),
                view.getPaddingBottom() + (location == NotchProperty.CutOutLocation.BOTTOM ? size : 0));
    }
}
