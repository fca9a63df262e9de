/*
 * Downloads an APK from a URL through the system DownloadManager into a subfolder of the public
 * Downloads directory, then opens the package installer when the download succeeds. The enqueued
 * download id is stored in SharedPreferences under the URL, so a repeat request for the same URL
 * checks the existing download instead of starting another. The constructor registers a completion
 * receiver. DownloadFile checks storage and calls downAPKToId, which either enqueues a request or
 * passes a stored id to queryDownloadStatus. The receiver calls that same status check when a
 * download finishes, and each instance must later be released with unregisterReceiver.
 */
package com.brinefen.sdk.downloadapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class DownLoadApk {

	/**
	 * Last segment of url, set by downAPKToId; queryDownloadStatus joins it to file to locate the
	 * finished APK.
	 */
	String fileName;
	/**
	 * Subfolder name that starts with "/" because it is appended directly to the Downloads path
	 * and to the request destination.
	 */
	String path = "/YOFISDK";
	/**
	 * Absolute target folder path; queryDownloadStatus relies on downAPKToId having set it on this
	 * instance first.
	 */
	String file;
	Context context;
	/**
	 * 下载完成的广播接收
	 */
	BroadcastReceiver receiver;
	DownloadManager downManager;
	private SharedPreferences sp;
	/**
	 * Shows toasts: what 1 says the APK is already downloading, what 2 asks for a storage card;
	 * other values are ignored. The no-argument Handler binds to the looper of the thread that
	 * creates this object.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "apk正在下载安装中!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "对不起请插入存储卡", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	private String url;

	/**
	 * Registers the completion receiver at once, so every instance needs a matching
	 * unregisterReceiver call.
	 */
	public DownLoadApk(Context context, String url,String packageName) {
		this.context = context;
		this.url = url;
		// Maps each download URL to its DownloadManager id; 0 means no download is recorded for
		// that URL.
		sp = context.getSharedPreferences("yofidownload", Context.MODE_PRIVATE);
		downManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		this.context.registerReceiver(
				receiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Only proceeds when external storage reports MEDIA_MOUNTED; otherwise message 2 shows the
	 * storage toast.
	 */
	public void DownloadFile() {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			downAPKToId();
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	public void downAPKToId() {
		file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + path;
		File files = new File(file);
		// mkdirs also creates any missing parent folders.
		if (!files.exists() && !files.isDirectory()) {
			files.mkdirs();
		}
		String[] names = url.split("/");
		fileName = names[names.length - 1];
		Long downloadid = sp.getLong(url,0l);
		// A stored id means this URL was enqueued before, so its status is checked rather than
		// enqueuing a duplicate.
		if(downloadid!=0){
			queryDownloadStatus(downloadid);
		}else{
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		// 设置下载网络
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		// 漫游时不下载
		down.setAllowedOverRoaming(false);
		// 下载时通知栏显示
		down.setShowRunningNotification(true);
		// 显示下载界面
		down.setTitle("版本升级");
		down.setDescription(fileName + "下载版本中");
		down.setVisibleInDownloadsUi(true);
		// 设置保存目录
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + fileName);
		// enqueue returns the new id; commit writes it synchronously so the next call for this URL
		// already sees it.
		long id = downManager.enqueue(down);
		sp.edit().putLong(url, id).commit();
		}
	}

	public void queryDownloadStatus(long ad_id) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(ad_id);
		Cursor c = downManager.query(query);
		// An unknown or removed id gives an empty cursor, in which case nothing is done.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Neither this case nor PENDING breaks, so paused and pending downloads fall through
			// and also show the in-progress toast.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，不做任何事情
				Log.v("down", "STATUS_RUNNING");
				handler.sendEmptyMessage(1);
				break;
			// Resetting the stored id first lets a later DownloadFile call for this URL enqueue
			// afresh; the installer is then opened and YoFiDownLoadServer is stopped.
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				sp.edit().putLong(url,0l).commit();
				Log.v("down", "下载完成");
				File files = new File(file + "/" + fileName);
				Intent intent = getFileIntent(files);
				context.startActivity(intent);
				Intent i =new Intent(context, YoFiDownLoadServer.class);
				context.stopService(i);
				break;
			// Removing the failed entry and resetting the stored id makes the next call start a
			// new download.
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				// 清除已下载的内容，重新下载
				downManager.remove(ad_id);
				sp.edit().putLong(url,0l).commit();
				break;
			}
		}
		c.close();
	}

	/**
	 * Android throws if a receiver that is not registered is unregistered, so call this once per
	 * instance.
	 */
	public void unregisterReceiver() {
		// 停止监听下载的广播
		context.unregisterReceiver(receiver);
	}

	/**
	 * 接收下载完毕通知消息，自动启动安装界面
	 * 
	 */
	public class DownloadCompleteReceiver extends BroadcastReceiver {
		/**
		 * Passes the finished download's id, or 0 when the extra is missing, to
		 * queryDownloadStatus.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// get complete download id
			Long ad_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
					0);
			queryDownloadStatus(ad_id);
		}
	}

	/** 安装和打开文件 */
	public Intent getFileIntent(File file) {
		// The authority must match a FileProvider declared for the app, and the file must sit
		// under a path that provider exposes.
		Uri uri = FileProvider.getUriForFile(context, "com.brinefen.sdk.fileprovider", file);
		String type = "application/vnd.android.package-archive";
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		// NEW_TASK is needed because context may be a Service rather than an Activity; the read
		// grant lets the installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
