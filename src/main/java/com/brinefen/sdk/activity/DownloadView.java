/*
 * Loads the page named by the DOWNLOAD_URL extra in a WebView. When that page starts a download,
 * the activity fetches the file itself into the public Downloads directory on a background task,
 * drives a horizontal progress bar, and then asks the system to open the saved file. Layout and
 * view ids are looked up by name at runtime. The task's destPath field carries the outcome from
 * doInBackground to onPostExecute: null means the download failed and the activity just finishes.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadView extends Activity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(this.getResources().getIdentifier("download", "layout", this.getPackageName()));

        Bundle bundle = getIntent().getExtras();
        String downloadUrl = bundle.getString("DOWNLOAD_URL");

        progressBar = (ProgressBar)findViewById(this.getResources().getIdentifier("progress_bar_h","id", this.getPackageName()));

        WebView webView = (WebView) findViewById(this.getResources().getIdentifier("wv_download","id", this.getPackageName()));
        webView.loadUrl(downloadUrl);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // The name is guessed from the URL, the Content-Disposition header and the MIME
                // type. The reported content length is not used here; the task reads the length
                // again from its own response.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                String fileAbsolutePath = Environment.
                        getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + File.separator+fileName;
                // Index 0 is the source URL and index 1 the destination path; doInBackground reads
                // them in that order.
                new DownloadTask().execute(
                        new String[]{
                                url,
                                fileAbsolutePath
                        }
                );

            }
        });

        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刘海全屏显示
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * Takes the extension from the path or URL and maps it through the platform MIME table. The
     * result is null when the table knows no type for it, and that null is passed on as the intent
     * type.
     */
    private String getMIMEType(String filePath){
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        Log.d("getMIMEType","extension:"+extension);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling the superclass, so the download screen can't be left
        // with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner, non-static task: it writes to the outer activity's progress bar and finishes that
     * activity when done.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Void> {
        private String url;
        private String destPath;

        protected void onPreExecute() {
            Log.d("DownloadTask", "开始下载");
        }

        protected Void doInBackground(String... params){

            Log.d("DownloadTask", "doInBackground. url:"+params[0]+" dest:"+params[1]);

            // Both are kept as fields because onPostExecute runs later on the UI thread and needs
            // them.
            this.url = params[0];
            this.destPath = params[1];
            InputStream in=null;
            OutputStream out = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);

                in=urlConnection.getInputStream();

                // HttpURLConnection reports -1 when the server sends no length. In that case no
                // progress is published during the copy.
                int contentLength = urlConnection.getContentLength();

                out=new FileOutputStream(this.destPath);
                //本地来保存这个文件
                byte[] b=new byte[1024*10];
                int len = 0;
                int calcTotal = 0;
                //byte数组被填满之前已读取的字节数,若达到文件的末尾,它是-1
                while((len=in.read(b))!=-1){
                    out.write(b,0,len);
                    calcTotal += len;
                    // Percent is bytes so far over total. For example, 5120 of 20480 bytes gives
                    // 0.25 * 100 = 25.
                    if (contentLength > 0)
                        publishProgress((int) (((float) calcTotal / contentLength) * 100));
                }
                in.close();
            } catch (IOException e) {
                Log.e("DownloadTask", e.toString());
                this.destPath = null; // not downloaded: nothing to open
            }
            finally {
                // Runs whether the copy finished or threw, so the connection is dropped and the
                // output file closed in both cases.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e("DownloadTask", e.toString());
                    }
                }
            }


            return null;
        }

        protected void onProgressUpdate(Integer... progress){
            progressBar.setProgress(progress[0]);
        }

        protected void onPostExecute(Void result){

            if (destPath == null) { // failed: back to the update screen, which offers the download again
                DownloadView.this.finish();
                return;
            }
            Log.v("DownloadTask","完成下载");
            // Sets the bar to full even when no length was known and nothing was published during
            // the copy.
            progressBar.setProgress(100);
            File file = new File(destPath);
            Intent handlerIntent = new Intent(Intent.ACTION_VIEW);

            // The type is guessed from the original download URL, not from the saved file name.
            String mimiType = getMIMEType(url);
            if (Build.VERSION.SDK_INT >= 24) {
            // 授权
                Uri uri = FileProvider.getUriForFile(DownloadView.this, "com.brinefen.sdk.fileprovider", file);
                handlerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + uri);
                handlerIntent.setDataAndType(uri, mimiType);
            } else {
                Uri uri = Uri.fromFile(file);
                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + uri);
                handlerIntent.setDataAndType(uri, (mimiType));
            }
            // If no app handles the type, the error is only logged and the activity still
            // finishes.
            try {
                startActivity(handlerIntent);
            } catch (ActivityNotFoundException e) {
                Log.e("DownloadTask", e.toString());
            }
            DownloadView.this.finish();
        }
    }
}
