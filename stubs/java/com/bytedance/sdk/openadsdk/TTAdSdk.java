// Stand-in for the Pangle (ByteDance "chuanshanjia") ad SDK (com.bytedance.sdk.openadsdk): only the members this project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/** Entry point: init once with the app's config, then get the manager. */
public class TTAdSdk {
	private static TTAdManager manager;

	public static synchronized void init(Context context, TTAdConfig config) {
		Log.i("TTAdSdk", "init appId=" + config.getAppId() + " appName=" + config.getAppName());
		manager = new TTAdManager(config);
	}

	public static synchronized TTAdManager getAdManager() {
		if (manager == null) {
			throw new IllegalStateException("TTAdSdk.init was not called");
		}
		return manager;
	}
}
