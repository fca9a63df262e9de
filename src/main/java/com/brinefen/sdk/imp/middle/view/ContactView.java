/*
 * Shows a contact screen for the host ContainerActivity. The constructor asks WebAPI.getContact
 * for contact data and puts the "wx" field after a resource prefix in the WeChat text view. When
 * the reply has a non-empty "url", a background thread downloads that image and sends the decoded
 * Bitmap through a Handler, which sets it on imgCode. The back button finishes the host with
 * FUNC_CODE_CONTACT. The other callbacks do nothing and return false.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.widget.WidgetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactView implements IContainerView {
	/**
	 * Set once in the constructor and read only by handler when the downloaded bitmap arrives.
	 */
	ImageView imgCode;
	
	public ContactView(final ContainerActivity activity, final Bundle bundle) {
		

		activity.setContentView(activity.getResources().getIdentifier("contact", "layout", activity.getPackageName()));
		final TextView txWechat = (TextView)activity.findViewById(activity.getResources().getIdentifier("tx_wechat", "id", activity.getPackageName()));
		imgCode = (ImageView)activity.findViewById(activity.getResources().getIdentifier("img_code", "id", activity.getPackageName()));
		// Resource text used as a prefix: the server's "wx" value is appended directly, so a
		// prefix "X:" and value "abc" display "X:abc".
		final String sWechat = activity.getResources().getString(activity.getResources().getIdentifier("service_wechat", "string", activity.getPackageName()));
		
		WebAPI.getContact(new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// Stays empty when "data" has no "url" or JSON parsing throws. The check below
				// then skips the download entirely.
				String url = "";
				try {
					JSONObject data = res.getJSONObject("data");
					if (data.has("wx"))
						txWechat.setText(sWechat + data.getString("wx"));
					if (data.has("url"))
						url = data.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only a non-empty url starts a download. The network read cannot run on the main
				// thread, so it gets its own Thread.
				if (!url.equals("")) {
					final String path = url;
					// download the code image off the UI thread and hand it to the handler
					new Thread() {
			            @Override  
			            public void run() {
			                try{  
			                    URL url = new URL(path);  
			                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
			                    conn.setRequestMethod("GET");  
			                    // Limits only the connection setup to 10000 ms.
			                    conn.setConnectTimeout(10000);
			                    int code = conn.getResponseCode(); 
			                    // Any status other than 200 sends no message, so imgCode keeps
			                    // whatever the layout gave it.
			                    if (code == 200) {
								InputStream is = conn.getInputStream();
			                    Bitmap bm = BitmapFactory.decodeStream(is);
			                    Message msg = Message.obtain();
			                    msg.obj = bm;
			                    // what is set to 1 but handleMessage does not check it and treats
			                    // every message's obj as the bitmap.
			                    msg.what = 1;
			                    handler.sendMessage(msg);
			                    is.close();
			                    }
			                }catch(IOException e){
			                    e.printStackTrace();  
			                }

			            }
			        }.start();
				}
			}

			// Failures are ignored, so the text and image keep their layout defaults.
			@Override
			public void onFailure(int errorCode, String message) {
				
			}
		});
		
		Button btnBack = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// FloatView.onResult matches this code and makes its own host visible again.
				activity.setResult(Constants.FUNC_CODE_CONTACT);
				activity.finish();
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onResume() {
		
	}

	public void onResult(int requestCode, int resultCode, Intent data) {
	}
	
	public boolean onBackPressed() {
		return false;
	}
	
	public void onDestory() {
		
	}
	
	/**
	 * Field initializers run before the constructor body, so this Handler exists before the
	 * download thread can send to it. It is bound to the Looper of the thread that builds the
	 * view, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bitmap bitmap = (Bitmap)msg.obj;
			imgCode.setImageBitmap(bitmap);
		};
	};
}
