/*
 * Exercises YoFiDownLoadServer, the service that queues an apk download with DownloadManager and
 * then opens its installer. start() sends the download action with the apk URL and package name;
 * mounted() gives Robolectric a mounted external storage so a download can be queued. The tests
 * cover no storage card, a full download ending in the install intent and a stop, a repeat start
 * while the download runs, and a sticky restart with a null intent.
 */
package com.brinefen.sdk.downloadapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.talneto.sanguo.Host;

import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoFiDownLoadServerTest {
	private static final String URL = "http://api.sdkgate.example/sdk/download/sanguo-1.0.14.apk";

	@Before
	public void setUp() {
		Host.reset();
	}

	private static void start() {
		Intent start = new Intent(YoFiDownLoadServer.downLoadAction).putExtra("url", URL).putExtra("packageName", "com.talneto.sanguo");
		// create then startCommand(0, 1) runs onCreate and onStartCommand with start id 1, as one
		// startService would.
		Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 1);
	}

	@Test
	public void withoutAStorageCardNothingIsDownloaded() {
		start();
		assertEquals("对不起请插入存储卡", Host.lastToast());
		// The download queue stays empty: nothing reaches DownloadManager while storage is not
		// mounted.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class)).getRequestCount());
	}

	private static ShadowDownloadManager mounted() {
		// One temp directory serves as both the storage root and the public directory, so the
		// download's file lands under it.
		Path storage = RuntimeEnvironment.getTempDirectory().create("sdcard"); // the public Downloads lie in it
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
	}

	@Test
	public void downloadsTheApkAndOpensItsInstallWhenComplete() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager downloads = mounted();
		start();
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(URL, request.getUri().toString());
		assertEquals("版本升级", request.getTitle());
		// The request is marked finished, then the completion broadcast is sent for download id 0,
		// the first id this DownloadManager hands out.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Idling the main looper lets the broadcast receiver run before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk is addressed by a FileProvider content URI under download/YOFISDK, named after
		// the URL's last path segment, and the read grant lets the installer open it.
		assertEquals("content://com.brinefen.sdk.fileprovider/download/YOFISDK/sanguo-1.0.14.apk", install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// After opening the installer the service stops itself.
		assertEquals(YoFiDownLoadServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aSecondStartWhileTheApkDownloadsQueuesItNoMore() {
		ShadowDownloadManager downloads = mounted();
		// another download first: the stand-in numbers from 0, which the code reads as none
		RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse("http://example.com/a.txt")));
		start();
		// The apk request is the second, id 1; marking it running makes the next start find the
		// download in progress.
		shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_RUNNING);
		start();
		// Still two requests: the second start queued nothing and only toasted.
		assertEquals(2, downloads.getRequestCount());
		assertEquals("apk正在下载安装中!", Host.lastToast());
	}

	@Test
	public void restartedWithoutItsIntentTheServiceStartsAndStops() {
		ServiceController<YoFiDownLoadServer> service = Robolectric.buildService(YoFiDownLoadServer.class).create();
		// A null intent must be handled without an exception; the test passes if both calls
		// return.
		service.get().onStartCommand(null, 0, 1); // as the system restarts a sticky service
		service.destroy();
	}
}
