/*
 * Shows a splash image from assets and makes sure storage and phone-state permissions are granted.
 * After a two-second delay it starts the activity whose class name is set in this activity's
 * manifest meta-data under YoFiGame.MainActivity.Path. The delay runs on a plain thread that posts
 * message 0 to a main-thread handler, and that handler does the launch. Denying any requested
 * permission kills the process. When the meta-data entry is missing, the name stays "empty" and
 * the handler shows a toast and stays on the splash.
 */
package com.brinefen.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.InputStream;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
    private String targetClassName;
    private AssetManager assetManager = null;
    private ImageView iv;

    // 所需的全部权限
    static final private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    //PERMISSION_REQUESTCODE
    static private int REQUEST_PERMISSION_CODE = 1;

    /**
     * Created with the no-argument constructor on the main thread, so handleMessage runs on the UI
     * thread and may start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.d("YoFiSdk", "targetClassName = " + targetClassName);

                    // "empty" is the default passed when reading the meta-data, so it marks an
                    // activity entry with no target class configured.
                    if(targetClassName.equals("empty")){
                        Resources res = getResources();
                        String checkSplash = res.getString(res.getIdentifier("check_splash","string",getPackageName()));
                        Toast.makeText(SplashActivity.this, checkSplash, Toast.LENGTH_SHORT).show();
                    }else{
                        Intent mainIntent = new Intent();
                        mainIntent.setClassName(SplashActivity.this,targetClassName);
                        startActivity(mainIntent);
                        SplashActivity.this.finish();
                    }

                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Returns this activity's meta-data bundle, or null when the component can't be found; the
     * bundle itself is null when the activity declares no meta-data.
     */
    private Bundle getActivityMetaDataBundle(@NonNull PackageManager packageManager,
                                             @NonNull ComponentName componentName) {
        try {
            ActivityInfo info = packageManager.getActivityInfo(componentName,
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("getMetaDataBundle", ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Falls back to defaultValue when there is no bundle or the key is absent.
     */
    private String getMetaDataStringFromActivity(String key, String defaultValue) {
        String res = defaultValue;
        PackageManager manager = this.getPackageManager();
        ComponentName componentName = this.getComponentName();
        Bundle meta_data = getActivityMetaDataBundle(manager, componentName);
        if (meta_data != null) {
            if (meta_data.containsKey(key)) {
                res = meta_data.getString(key);
            }
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(this.getResources().getIdentifier("splash", "layout", this.getPackageName()));

        this.iv = (ImageView) this.findViewById(this.getResources().getIdentifier("splash_imageview","id", this.getPackageName()));

        assetManager = this.getAssets();
        try{
            // Any failure opening or decoding the asset is swallowed, so the image view keeps
            // whatever the layout gave it.
            InputStream is = assetManager.open("splash_image/splash.png");
            Bitmap bm = BitmapFactory.decodeStream(is);
            is.close();
            this.iv.setImageBitmap(bm);
        }catch (Exception e){
        }

        // This value must be set before the timer can fire, since the handler reads it.
        this.targetClassName = getMetaDataStringFromActivity("YoFiGame.MainActivity.Path", "empty");


        //动态权限
        if (Build.VERSION.SDK_INT > 21) {
            // The three permissions are requested together, but the decision to ask checks only
            // read storage and phone state.
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED)) {
                // 已经全部授权
                startTimer();
            } else {
                // 申请权限
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
        } else {
            //安卓版本在6.0以下的，不用申请动态权限
            startTimer();
        }

        //刘海全屏显示
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * onCreate calls this directly when permissions are already held; otherwise the permission
     * callback calls it after every result is a grant. Each call starts its own thread.
     */
    private void startTimer(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    // If the sleep is interrupted, the message is still sent, just earlier.
                    Thread.sleep(2000);// 用sleep设置启动画面显示的时长
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_CODE) {
            // When grantResults is empty, as with a cancelled request, the loop doesn't run and
            // the timer still starts.
            for (int res : grantResults) {
                // 如果有权限没有被允许
                if (res != PackageManager.PERMISSION_GRANTED) {
                    Log.d("YoFiSdk-log", "android.os.Process.killProcess");
                    // Ending the app's own process closes it at once rather than returning to an
                    // earlier screen.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }

            //进入下一页
            startTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back falls through to return false without calling the superclass, so the splash can't
        // be left with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) //监控/拦截/屏蔽返回键
        {
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }
}
