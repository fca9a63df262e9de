/*
 * Interim login screen. It shows the user's nickname and a repeating rotate animation, then after
 * 2000 ms finishes the host with FUNC_CODE_LOGING_NOTCANCEL and an Intent carrying the LOGIN_TYPE
 * it received. Pressing the switch button sooner finishes the host with FUNC_CODE_LOGING and no
 * data.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LogingView implements IContainerView {

	/**
	 * Bound to the Looper of the thread that creates the view. The timer posts through it so
	 * setResult and finish run there, not on the Timer's own thread.
	 */
	private Handler mHandler = new Handler();
	public LogingView(final ContainerActivity activity, final Bundle bundle) {

		activity.setContentView(activity.getResources().getIdentifier("loging", "layout", activity.getPackageName()));
		// Bundle.getInt gives 0 when the key is missing, and that 0 is what gets sent back.
		final int loginType = bundle.getInt("LOGIN_TYPE");

		TextView tvNickname = (TextView)activity.findViewById(activity.getResources().getIdentifier("tv_nickname", "id", activity.getPackageName()));
		tvNickname.setText(UserManager.instance().getNickname());
		
		ImageView imgCircle = (ImageView)activity.findViewById(activity.getResources().getIdentifier("img_circle", "id", activity.getPackageName()));
		Animation rotateRepeat = AnimationUtils.loadAnimation(activity, activity.getResources().getIdentifier("rotate_repeat", "anim", activity.getPackageName()));
		imgCircle.startAnimation(rotateRepeat);
		
		Button btnSwitch = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_switch", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnSwitch);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This result carries no Intent, unlike the timed result, which includes
				// LOGIN_TYPE.
				activity.setResult(Constants.FUNC_CODE_LOGING);
				activity.finish();
			}
		});
		
		// report the login result after a short delay, back on the UI thread
		Timer timer = new Timer();
		// One-shot task 2000 ms after construction, run on the Timer's background thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Intent data = new Intent();
						data.putExtra("LOGIN_TYPE", loginType);
						activity.setResult(Constants.FUNC_CODE_LOGING_NOTCANCEL, data);
						activity.finish();
					}
				});
			}
			
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}
	
	public boolean onBackPressed() {
		return false;
	}
	
	public void onDestory() {
		
	}
}
