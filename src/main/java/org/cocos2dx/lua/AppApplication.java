/*
 * Starts the AppLog analytics library once, when the application process is created. The channel
 * value comes from an integer in the manifest meta-data. The resulting InitConfig is kept for
 * getRangersConfig, which returns null until onCreate has finished.
 */
package org.cocos2dx.lua;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.brinefen.sdk.crash.YoFiApplication;

public class AppApplication extends YoFiApplication {
	private static final String TAG = "AppApplication";

	private InitConfig _config = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "CHANNEL_ID=" + this.getMetaData("RANGERS_CHANNEL_ID") + "," + this.getMetaData("rangers_channel_id"));
		// 巨量
		InitConfig config = new InitConfig("183958", getMetaData("RANGERS_CHANNEL_ID"));
		config.setUriConfig(0);
		AppLog.setEnableLog(false);
		config.setEnablePlay(true);

		AppLog.init(AppApplication.this, config);
		_config = config;
	}

	public InitConfig getRangersConfig() {
		return _config;
	}

	private String getMetaData(String key) {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing or non-integer key, so such a key yields "0"
			// rather than null. Only a NameNotFoundException falls through to the empty-string
			// return.
			return appInfo.metaData.getInt(key) + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
