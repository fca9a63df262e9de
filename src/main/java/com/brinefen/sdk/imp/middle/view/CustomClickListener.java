/*
 * A click less than one second after the last accepted click goes to onFastClick instead of
 * onSingleClick.
 */
package com.brinefen.sdk.imp.middle.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：距上次点击不足 MIN_CLICK_DELAY_TIME 的点击为快速点击
 */
public abstract class CustomClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
			onFastClick();
		} else {
			// Only accepted clicks move the timer: with taps every 600 ms, the taps at 0, 1200 and
			// 2400 ms are accepted.
			lastClickTime = now;
			onSingleClick();
		}
	}

	protected abstract void onSingleClick();

	protected abstract void onFastClick();
}
