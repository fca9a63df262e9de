/*
 * Puts the SDK implementation in place and keeps it current. prepare copies the bundled pro.jar
 * asset into the app's private libs directory. update sends that jar's MD5 to the update server
 * and, when the server lists files, downloads them there through DownloadDialog. initLoad loads
 * the SDK and view-builder classes from pro.jar with a DexClassLoader, and the single SDKLoader
 * from instance() caches both objects. loadJar only fills fields that are still null, so initLoad
 * must run before the first getSDK or getViewBuilder call if the jar's classes are to be used.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.interfaces.IViewBuilder;
import com.brinefen.sdk.web.RPC;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKLoader {
	/**
	 * Base address for update requests; update appends "sdk/update" to it.
	 */
	private static final String updateUrl = "http://sdk.example/";
	private static SDKLoader imp = null;
	/**
	 * Cached SDK and view builder, set either by loadJar from pro.jar or lazily by the getters to
	 * the classes built into the app; whichever sets a field first wins.
	 */
	private ISDKApi sdk = null;
	private IViewBuilder builder = null;
	
	/**
	 * Returns a non-null object: if loadJar has not set sdk, a YoFiSdkImp from the app's own
	 * classes is created and cached, which also keeps a later initLoad from replacing it.
	 */
	public ISDKApi getSDK(){
		if(sdk==null){
			sdk = new YoFiSdkImp();
		}
		return sdk;
	}
	
	public IViewBuilder getViewBuilder() {
	    if (builder == null) {
            builder = new YoFiViewBuilder();
        }
        return builder;
    }
	
	/**
	 * 单一实例
	 * @return 返回唯一实例
	 */
	public static SDKLoader instance(){
		// Created on the first call and reused afterward; there is no locking around the check.
		if(imp==null){
			imp=new SDKLoader();
		}
		return imp;
	}
	
	/**
	 * 从apk中复制sdk文件到应用的libs目录
	 * @param activity(Activity)活动上下文
	 * @return 是否正确复制文件
	 */
	public boolean prepare(Activity activity){
		//检测pro.jar是否存在并复制到libs目录
		if(!copyJar(activity))return false;
		// False only when copying the bundled asset threw an IOException.
		return true;
	}
	
	/**
	 * Outcome of update: onSuccess when nothing needs downloading or the downloads end, onFailed
	 * with a numeric code otherwise; DownloadDialog reports through the same interface.
	 */
	public interface Callback{
		public void onSuccess();
		public void onFailed(int errorCode);
	}
	
	public void update(final Activity activity,final Callback cb){
		// Yields "0" instead of a hash when pro.jar is absent or unreadable, so the server sees
		// the same value in both cases.
		String jarMd5 = calMd5(activity,"pro.jar");
		
		try {
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("name", "pro.jar");
			obj.put("md5", jarMd5);
			array.put(obj);
			// The body is {"data": Base64 of a one-entry JSON array of {name, md5}};
			// Base64.DEFAULT wraps the output with line breaks every 76 characters.
			String data = Base64.encodeToString(array.toString().getBytes(), Base64.DEFAULT);
			
			// Final so the retry in onFailure can resend the same body.
			final JSONObject params = new JSONObject();
			params.put("data", data);
			
			RPC.post(updateUrl+"sdk/update", params, false, new RPC.Callback() {
				// Survives retries because onFailure passes this same callback instance back to
				// RPC.post.
				private int count = 0;
				
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					try {
						// Any "error" key fails the update with 64526 without reading urls.
						if(res.has("error")){
							cb.onFailed(64526);
						}else{
							// Each entry needs both "url" and "file"; a missing key throws
							// JSONException, which ends in 64530.
							JSONArray objs = res.getJSONArray("urls");
							if(objs.length()==0){
								cb.onSuccess();
							}else{
								List<String> urls = new ArrayList<String>();
								List<String> paths = new ArrayList<String>();
								
								for(int i=0;i<objs.length();i++){
									JSONObject file = objs.getJSONObject(i);
									urls.add(file.getString("url"));
									paths.add(file.getString("file"));
								}
								
								// Whatever code the dialog reports, a failure is passed on as
								// 64526.
								DownloadDialog dialog = new DownloadDialog(activity,urls,paths,new Callback() {
									
									@Override
									public void onSuccess() {
										cb.onSuccess();
									}
									
									@Override
									public void onFailed(int error) {
										cb.onFailed(64526);
									}
								});
								dialog.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cb.onFailed(64530);
					}
				}
				
				@Override
				public void onFailure(int code, String content) {
					// The first four failures each resend the request (count 0 to 3), so the fifth
					// failed attempt in a row reports -3.
					if(count>3){
						cb.onFailed(-3);
					}else{
						count++;
						RPC.post(updateUrl+"sdk/update", params, false, this);
					}
				}
			});
		} catch (Exception e) {
			// Catches exceptions from building the JSON and from starting the request.
			e.printStackTrace();
			cb.onFailed(64530);
		}
	}
	
	/**
	 * Non-cancelable progress dialog that downloads each url, in list order on a background
	 * thread, to the matching name in the libs directory, and reports to cb from its handler.
	 */
	public static class DownloadDialog extends Dialog{
		ProgressBar pb = null;
		TextView tv = null;
		/**
		 * Byte counts for the current file are written by the download thread and read by the
		 * handler; the file counts drive the "n/total" label.
		 */
		int fileSize = 0;
		int downloadFileSize = 0;
		int fileCount = 0;
		int downloadFileCount = 0;
		Callback cb = null;

		/**
		 * urls and paths are paired by index, so paths needs at least urls.size() entries. The
		 * views are built before the thread starts so that pb and tv exist when the first message
		 * is handled.
		 */
		public DownloadDialog(Context context, final List<String> urls,final List<String> paths,Callback cb) {
			super(context);
			this.fileCount = urls.size();
			this.cb = cb;
			this.createDialog();
			
			new Thread(){
				public void run() {
					for(int i=0;i<urls.size();i++){
						down_file(urls.get(i),paths.get(i));
					}
					// Sent once every url has been attempted; failures were already sent as -1
					// along the way.
					sendMsg(3);
				}
			}.start();
		}
		
		private static final int default_width = 280;
		private static final int default_height = 120;
		private void createDialog(){
			//初始化dialog-----------------------------------------------------------------------------
			this.createView();
			
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			WindowManager.LayoutParams params = window.getAttributes();
			
			float density = getDensity(this.getContext());
	
			// Pixel sizes are dp times density: at density 2.0 the window is 560x240 px, offset 20
			// px by y.
			int y = (int) (10 * density);
	
			params.y = y;
			params.width = (int) (default_width*density);
			params.height = (int) (default_height*density);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			this.setCancelable(false);//不允许取消对话框
		}
		
		/**
		 * 获取手机密度
		 * @param context 安卓系统资源
		 * @return 屏幕密度
		 */
		private float getDensity(Context context){
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}
		
		private void createView(){
			LinearLayout view = new LinearLayout(this.getContext());
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			view.setOrientation(LinearLayout.VERTICAL);
			view.setGravity(Gravity.CENTER);
			
			tv = new TextView(this.getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.CENTER);
			tv.setText("正在更新SDK 0% "+downloadFileCount+"/"+fileCount);
			tv.setTextSize(20);
			view.addView(tv);
			
			// The horizontal style makes the bar determinate, so setMax and setProgress in the
			// handler show byte progress.
			pb = new ProgressBar(this.getContext(),null,android.R.attr.progressBarStyleHorizontal);
			pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			view.addView(pb);
			
			this.setContentView(view);
		}
	
		final void down_file(String url,String file)
	    {
			InputStream is = null;
			FileOutputStream fos = null; 
			
			try
	        {
				URL myURL = new URL(url);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				// Byte length from the response; zero or less (unknown) rejects this file before
				// its output file is created.
				this.fileSize = conn.getContentLength();
	
	            if( fileSize <= 0 ){
	                throw new RuntimeException("错误的文件长度");
	            }
	 
	            if( is == null ){
	                throw new RuntimeException("stream is null");
	            }
	             
	            // The same private libs directory that copyJar, loadJar and calMd5 use; the
	            // server-given name is joined to it unchanged.
	            File dir = this.getContext().getDir("libs",0);
				File f = new File(dir,file);
				fos = new FileOutputStream(f);
				
				byte buf[] = new byte[1024];
				// Reset before message 0 so the bar starts at zero. The handler reads these fields
				// when it handles a message, not when the message is sent.
				downloadFileSize = 0;
				sendMsg(0);
				
	            // 开始循环下载  
				do
	            {
					int numread = is.read(buf);
					
					if( numread == -1 ){
						//下载完成 
						sendMsg(2);
						break;
					}
	                                           
	                fos.write(buf, 0, numread);
	                downloadFileSize += numread;
					
					// One progress message per read, each of at most 1024 bytes.
					sendMsg(1);
	            }while( true );
				
				try{
					is.close();
				}catch(Exception ex){
					ex.printStackTrace();
					sendMsg(-1);
				}
	        }catch( ClientProtocolException cpe ){
				cpe.printStackTrace();
				sendMsg(-1);
			}catch( IOException ioe ){
				ioe.printStackTrace();
				sendMsg(-1);
			}finally{
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        }
	    }
		
		/**
		 * Routes the flag through the handler so that view updates and callbacks run on the
		 * handler's thread, not on the download thread.
		 */
		final void sendMsg(int flag){
	        Message msg = new Message(); 
	        msg.what = flag;
			handler.sendMessage(msg);
	    }
	    
		/**
		 * The default Handler constructor binds to the creating thread's Looper and throws if
		 * there is none, so the dialog must be built on a Looper thread such as the UI thread.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(Message msg)
	        {
	            if(!Thread.currentThread().isInterrupted())
	            {
					switch(msg.what)
	                {
						case -1:
							// Reports failure but leaves the dialog showing.
							cb.onFailed(64526);
	                        break;
	                    // Falls through to case 1, so the new maximum and the refreshed label are
	                    // applied in one step.
	                    case 0:
	                        pb.setMax(fileSize);
	                    case 1:
	                        //正在下载
	                        pb.setProgress(downloadFileSize);
	                        int result = 0;
	                        if(fileSize>0){
	                        	// Example: 51200 of 204800 bytes gives 51200*100/204800 = 25%; the
	                        	// guard avoids dividing by zero.
	                        	result = downloadFileSize * 100 / fileSize;
	                        }
	                        tv.setText("正在更新SDK "+result+"% "+downloadFileCount+"/"+fileCount);
	                        break;
	                    case 2:
	                    	// Counts the finished file and resets the bar for the next one.
	                    	downloadFileCount++;
	                    	downloadFileSize = 0;
	                        pb.setProgress(downloadFileSize);
	                        tv.setText("正在更新SDK 0% "+downloadFileCount+"/"+fileCount);
	                        break;
	                    case 3:
	                    	dismiss();
	                    	cb.onSuccess();
	                    	break;
	                    default:
	                        break;
	                }
	            }
	    
	            super.handleMessage(msg);
	        }
	    };
	}
	
	public void destory(){}
	
	//复制sdk文件方法----------------------------------------------------------------------------
	private boolean copyJar(Activity activity){
		AssetManager am = activity.getAssets();
		try {
			//从apk复制sdk文件
			File dir = activity.getDir("libs", Context.MODE_PRIVATE);
    		File dexFile = new File(dir,"pro.jar");
    		// An existing pro.jar is kept, including one written by a download, so only a run
    		// without that file copies the asset.
    		if(!dexFile.exists()){
    			FileOutputStream fos = new FileOutputStream(dexFile);
	    		InputStream is = am.open("pro.jar");
	    		// available() is taken as the whole asset size and read in a single call; an empty
	    		// asset leaves a zero-byte pro.jar.
	    		int length = is.available();
	    		if(length>0){
	    			byte[] buffer = new byte[length];
	    			is.read(buffer);
	    			fos.write(buffer);
	    			is.close();
	    		}
	    		fos.close();
	    		Log.i("sdk loader", "copy pro.jar");
    		}
		} catch(IOException e){
    		e.printStackTrace();
    		return false;
    	}
		return true;
	}
	//-----------------------------------------------------------------------------------------
	
	//载入sdk--------------------------------------------------------------------------------
	private boolean loadJar(Activity activity){
		File dir = activity.getDir("libs", Context.MODE_PRIVATE);
		File dexFile;
		DexClassLoader cl;
		//初始化classLoader
		dexFile = new File(dir,"pro.jar");
		if(!dexFile.exists())return false;
		// Arguments: the jar path, the same libs directory for optimized output, no native library
		// path, and the activity's class loader as parent.
		cl = new DexClassLoader(dexFile.getAbsolutePath(),dir.getAbsolutePath(),null,activity.getClassLoader());
		try{
			// Only null fields are filled, so objects already created by getSDK or getViewBuilder
			// stay in place.
			if(sdk==null){
				Class<?> sdkClazz = cl.loadClass("com.brinefen.sdk.imp.middle.YoFiSdkImp");
				// newInstance needs a public no-argument constructor; a failure on the builder
				// returns false even though sdk may already be set.
				sdk = (ISDKApi)sdkClazz.newInstance();
			}
			if (builder == null) {
                Class<?> viewBuilderClazz = cl.loadClass("com.brinefen.sdk.imp.middle.YoFiViewBuilder");
                builder = (IViewBuilder) viewBuilderClazz.newInstance();
            }
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	//-----------------------------------------------------------------------------------------
	
	/**
	 * 初始化加载sdk
	 * @param activity 主界面
	 * @return 成功载入
	 */
	public boolean initLoad(Activity activity) {
		if(!loadJar(activity))return false;
		return true;
    }
	
	
	//辅助方法----------------------------------------------------------------------------------
	private String calMd5(Activity activity,String file){
		File dir = activity.getDir("libs", Context.MODE_PRIVATE);
		File upFile = new File(dir,file);
		// "0" stands for a missing file, matching the value returned after any read error.
		if(!upFile.exists())return "0";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			FileInputStream fin = new FileInputStream( upFile );
			int len = 0;
			byte[] tmp = new byte [1024];
			while( ( len = fin.read( tmp, 0, 1024 ) ) != -1 ) {
				md.update( tmp, 0, len );
			}
			fin.close ();
			// Hex text from BigInteger drops leading zero digits, so the result can be shorter
			// than 32 characters.
			return new BigInteger(1,md.digest()).toString(16);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "0";
	}
	//-----------------------------------------------------------------------------------------
}
