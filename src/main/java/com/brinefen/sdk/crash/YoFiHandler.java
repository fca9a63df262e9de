/*
 * Sends each uncaught exception's stack trace to YoFiSDK.error, then passes the exception to the
 * handler that was the default before. init must run first: it stores the application context and
 * installs this singleton as the default handler.
 */
package com.brinefen.sdk.crash;

import android.content.Context;
import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理：把崩溃信息交给 YoFiSDK.error，再交给原来的处理器
 */
public class YoFiHandler implements Thread.UncaughtExceptionHandler {
	private static final String LOG_TAG = "YoFiHandler";
	private static YoFiHandler instance = null;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static YoFiHandler getInstance() {
		if (instance == null) {
			instance = new YoFiHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this is already the default keeps a second init from saving itself as
		// defaultHandler, which would make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		try {
			YoFiSDK.error(context, writer.toString(), new IFlashCallback() {
				@Override
				public void onSuccess(String result) {
				}

				@Override
				public void onFailed(int errorCode) {
					Log.e(LOG_TAG, "error report failed " + errorCode);
				}
			});
		} catch (Exception e) {
			Log.e(LOG_TAG, "error report failed", e);
		}
		// Handing on after YoFiSDK.error returns keeps the earlier handler's behaviour; if none
		// was installed, the exception stops here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
