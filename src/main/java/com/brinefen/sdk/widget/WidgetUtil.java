/*
 * Gives views a pressed look with one shared touch listener. On press it sets a BUTTON_PRESSED
 * color-matrix filter on the view's background, and on release or cancel it sets BUTTON_RELEASED.
 * A view with no background has its text color set to the "gray" or "red" color resource, looked
 * up by name in the app's package.
 */
package com.brinefen.sdk.widget;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * @Description: 组件UI
 */
public class WidgetUtil {

	/**
	 * 按键按下状态
	 */
	public static final float[] BUTTON_PRESSED = new float[] { 2.0F, 0.0F,
			0.0F, 0.0F, -50.0F, 0.0F, 2.0F, 0.0F, 0.0F, -50.0F, 0.0F, 0.0F,
			2.0F, 0.0F, -50.0F, 0.0F, 0.0F, 0.0F, 5.0F, 0.0F };

	/**
	 * 按键放开状态
	 */
	public static final float[] BUTTON_RELEASED = new float[] { 1.0F, 0.0F,
			0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
			0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F };

	/**
	 * A single stateless instance is shared by every view passed to setButtonStateChangeListener.
	 */
	private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v,  MotionEvent event) {
			Drawable d = v.getBackground();
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				if (d != null) {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BUTTON_PRESSED));
					v.setBackgroundDrawable(v.getBackground());
				}else{
					// A view without a background must be a Button, or this cast fails.
					Button btn = (Button)v;
					// getIdentifier returns 0 if no "gray" color resource exists, and getColor
					// then throws.
					btn.setTextColor(v.getResources().getColor(
							v.getResources().getIdentifier(
									"gray", "color", v.getContext().getPackageName())));
				}
			}	
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				if (d != null) {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BUTTON_RELEASED));
					v.setBackgroundDrawable(v.getBackground());
				}else{
					Button btn = (Button)v;
					btn.setTextColor(v.getResources().getColor(
							v.getResources().getIdentifier(
									"red", "color", v.getContext().getPackageName())));
				}
			}
			
			// Returning false leaves the event unconsumed, so the view's normal click handling
			// still runs.
			return false;
		}
	};

	/**
	 * This replaces any touch listener already set on the view.
	 */
	public static void setButtonStateChangeListener(View btn) {
		btn.setOnTouchListener(touchListener);
	}
}
