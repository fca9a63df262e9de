/*
 * Single entry point for notch handling. It uses the Android P implementation when the device runs
 * P or later and otherwise does nothing. getNotchInfo always answers through its callback: at once
 * with an unfilled NotchScreenInfo on older devices, or later, once the posted read finishes.
 */
package com.brinefen.sdk.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import java.util.List;

public class NotchScreenManager {

    private static final NotchScreenManager instance = new NotchScreenManager();
    private final INotchScreen notchScreen;

    private NotchScreenManager() {
        // A null implementation marks a pre-P device; both notch methods check for it.
        notchScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new AndroidPNotchScreen() : null;
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public void setDisplayInNotch(Activity activity) {
        if (notchScreen != null) {
            notchScreen.setDisplayInNotch(activity);
        }
    }

    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final INotchScreen.NotchScreenInfo notchScreenInfo = new INotchScreen.NotchScreenInfo();
        if (notchScreen == null) {
            callback.onResult(notchScreenInfo);
            return;
        }
        notchScreen.getNotchRect(activity, new INotchScreen.NotchSizeCallback() {
            @Override
            public void onResult(List<Rect> notchRect) {
                // An empty rect list counts as no notch, the same as a null cutout.
                notchScreenInfo.hasNotch = notchRect != null && !notchRect.isEmpty();
                notchScreenInfo.notchRects = notchRect;
                callback.onResult(notchScreenInfo);
            }
        });
    }
}
