/*
 * Contract for detecting a display notch, reporting its rectangles through a callback, and letting
 * an activity's content extend into the notch area.
 */
package com.brinefen.sdk.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

public interface INotchScreen {

    interface HasNotchCallback{
        void onResult(boolean hasNotch);
    }

    interface NotchSizeCallback {
        void onResult(List<Rect> notchRect);
    }

    /**
     * Pairs the notch flag with its rectangle list; both public fields stay false and null until a
     * caller fills them.
     */
    class NotchScreenInfo{
        public boolean hasNotch;
        public List<Rect> notchRects;
    }

    interface NotchScreenCallback{
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    /**
     * 是否是刘海屏
     * @param activity
     */
    boolean hasNotch(Activity activity);

    /**
     * 获取刘海区域基本信息
     * @param activity
     * @param callback
     */
    void getNotchRect(Activity activity, NotchSizeCallback callback);

    /**
     * 适配刘海屏
     * @param activity
     */
    void setDisplayInNotch(Activity activity);
}
