/*
 * Shows a dialog with a message and a progress bar that rises by 5 every 100 ms from its initial
 * value and wraps to 0 after passing 100, until onStop. With a Callback, the dialog is made
 * non-cancelable and back presses are passed to the callback.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {

	private String message = "";
	int progress = 0;
	/**
	 * The Handler is bound to the thread that constructs the dialog, so the progress updates
	 * posted from the timer thread run on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	private Callback callback;
	private Timer timer;

	public LoadingDialog(Context context, String message) {
		super(
				context,
				context.getResources().getIdentifier("Sj_MyDialog", "style",
						context.getPackageName()));
		this.message = message;
	}
	
	public LoadingDialog(Context context, String message, Callback callback) {
		super(
				context,
				context.getResources().getIdentifier("Sj_MyDialog", "style",
						context.getPackageName()));
		this.message = message;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContext().getResources().getIdentifier(
				"yofi_progressbar", "layout", getContext().getPackageName()));
		TextView textView = (TextView) findViewById(this.getContext()
				.getResources()
				.getIdentifier("text", "id", getContext().getPackageName()));
		textView.setText(message);

		final ProgressBar progressBar = (ProgressBar) findViewById(this
				.getContext().getResources()
				.getIdentifier("progress", "id", getContext().getPackageName()));
		progress = progressBar.getProgress();

		
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// 95+5=100 is kept, but the next step gives 105, which exceeds 100 and
						// becomes 0, so one full cycle from 0 takes 21 ticks, about 2.1 s.
						progress = progress + 5;
						if(progress > 100){
							progress = 0;
						}
						progressBar.setProgress(progress);
						
					}
				});
				
			}
		}, 0, 100);
		if(callback != null)
			setCancelable(false);
	}
	
	@Override
	protected void onStop() {
		// timer is created in onCreate, so onStop relies on onCreate having run.
		timer.cancel();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// With a callback the dialog is non-cancelable, so super.onBackPressed leaves it showing
		// and the callback is only notified.
		if(callback != null)
			callback.onCancel();
		super.onBackPressed();
	}
	
	public interface Callback {
		void onCancel();
	}
}
