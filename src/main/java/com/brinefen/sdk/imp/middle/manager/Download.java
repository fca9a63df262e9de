/*
 * Queues an APK download through the system DownloadManager. The constructor keeps the application
 * context, fetches the download service and creates a folder under the external storage root named
 * by filename. download() then builds one request from url, filename and name, enqueues it and
 * shows a short toast.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class Download {

    private DownloadManager dManager;
    private Context context;
    private String filename;
    private String url;
    private String name;

    public Download(Context context,  String filename,   String url,  String name) {
        this.context = context.getApplicationContext();
        this.filename = filename;
        this.url = url;
        this.name = name;
        dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Fileexit();

    }

    private void Fileexit() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filename);
        if (!file.exists() || !file.isDirectory()) {

            file.mkdirs();

        }
    }

    public void download() {
        DownloadManager.Request down = new DownloadManager.Request(
                Uri.parse(url));
        // filename serves as the public-directory type and name as the file inside it; the same
        // name is shown as the notification title.
        down.setDestinationInExternalPublicDir(filename, name);
        down.setTitle(name);
        down.setMimeType("application/vnd.android.package-archive");
        down.setVisibleInDownloadsUi(true);
        down.setShowRunningNotification(true);
        dManager.enqueue(down);

        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
    }
}
