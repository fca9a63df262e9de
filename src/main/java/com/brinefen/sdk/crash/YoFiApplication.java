/*
 * Installs the crash handler as soon as the application process starts.
 */
package com.brinefen.sdk.crash;

import android.app.Application;

/**
 * 接入sdk的Application：启动时安装崩溃处理
 */
public class YoFiApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		YoFiHandler.getInstance().init(this);
	}
}
