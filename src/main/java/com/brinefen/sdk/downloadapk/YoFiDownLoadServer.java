/*
 * Runs APK downloads as a started service. Each start command builds a DownLoadApk from the "url"
 * and "packageName" extras and calls DownloadFile. The previous instance's receiver is
 * unregistered before it is replaced, and onDestroy releases the last one.
 */
package com.brinefen.sdk.downloadapk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YoFiDownLoadServer extends Service {
	
	DownLoadApk apk;
	
	public static  String downLoadAction = "yofi.download.server"; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) // restarted after its process was killed: nothing to download
			return START_NOT_STICKY;
		if (apk != null)
			apk.unregisterReceiver();
		 apk = new DownLoadApk(this,intent.getStringExtra("url"),intent.getStringExtra("packageName"));
		 apk.DownloadFile();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if (apk != null)
			apk.unregisterReceiver();
		super.onDestroy();
	}

}
