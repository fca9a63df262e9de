// Stand-in for the ByteDance "Rangers" AppLog analytics SDK (com.bytedance.applog): only the members this project calls.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/** Records the config it was initialised with (see {@link #getInitConfig()}); sends nothing. */
public class AppLog {
	private static volatile InitConfig initConfig;
	private static volatile boolean enableLog;

	public static void setEnableLog(boolean enable) {
		enableLog = enable;
	}

	public static void init(Context context, InitConfig config) {
		initConfig = config;
		Log.i("AppLog", "init aid=" + config.getAid() + " channel=" + config.getChannel()
				+ " uriConfig=" + config.getUriConfig() + " enablePlay=" + config.isPlayEnable()
				+ " enableLog=" + enableLog);
	}

	/** The config of the last init, or null before init. */
	public static InitConfig getInitConfig() {
		return initConfig;
	}
}
