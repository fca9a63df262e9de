/*
 * Reads and applies display-cutout settings through the platform API available from Android P.
 * hasNotch answers at once from the decor view's current root insets. getNotchRect reads inside a
 * task posted to the decor view, so the insets can be read once the view is attached, and reports
 * the cutout's bounding rectangles or null. setDisplayInNotch lets the window lay out into the
 * cutout on the short edges.
 */
package com.brinefen.sdk.notchlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

/**
 * Android P 及以上：系统的刘海（DisplayCutout）接口
 */
@TargetApi(Build.VERSION_CODES.P)
public class AndroidPNotchScreen implements INotchScreen {

    private static DisplayCutout getCutout(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the view is attached, so before that point this reports no
        // cutout.
        return insets == null ? null : insets.getDisplayCutout();
    }

    @Override
    public boolean hasNotch(Activity activity) {
        return getCutout(activity) != null;
    }

    @Override
    public void getNotchRect(final Activity activity, final NotchSizeCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                DisplayCutout cutout = getCutout(activity);
                List<Rect> rects = cutout == null ? null : cutout.getBoundingRects();
                callback.onResult(rects);
            }
        });
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(attributes);
    }
}
