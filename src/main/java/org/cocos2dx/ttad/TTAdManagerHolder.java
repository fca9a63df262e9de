package org.cocos2dx.ttad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** The app's holder of the Pangle ad SDK: init once, then get its manager. */
public class TTAdManagerHolder {

	// the app's Pangle app id: this project names none
	private static final String AD_APP_ID = "";

	private static boolean sInit;

	public static synchronized void init(Context context) {
		if (sInit) {
			return;
		}
		TTAdSdk.init(context, buildConfig(context));
		sInit = true;
	}

	public static synchronized TTAdManager get() {
		if (!sInit) {
			throw new IllegalStateException("TTAdManagerHolder.init was not called");
		}
		return TTAdSdk.getAdManager();
	}

	private static TTAdConfig buildConfig(Context context) {
		String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		return new TTAdConfig.Builder()
				.appId(AD_APP_ID)
				.appName(appName)
				.build();
	}
}
