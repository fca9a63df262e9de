/*
 * Asks the SDK for the server state, stores it as a string server id on the helper inherited from
 * the base class, then opens AppActivity and finishes itself; on failure it still opens
 * AppActivity, first showing a toast when the network is not allowed.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.web.WebResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseLaunchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("zwjzwj", "LaunchActivity onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void sdkprepare() {
		Log.i("zwjzwj", "YoFiSDK getServerState");
		YoFiSDK.getServerState(LaunchActivity.this, new IFlashCallback() {
			@Override
			public void onSuccess(String res) {
				try {
					JSONObject resObj = new JSONObject(res);
					// getInt throws JSONException if "state" is missing or not numeric; the catch
					// then skips storing the id, but the launch below still runs.
					int state = resObj.getInt("state");
					Log.i("zwjzwj", "LaunchActivity YoFiSDK getServerState"+state);
					mLittleHelper.setCpServerId(String.valueOf(state));
				} catch (JSONException e) {
							e.printStackTrace();
				}
				Intent intent = new Intent(LaunchActivity.this, AppActivity.class);
				startActivity(intent);
				LaunchActivity.this.finish();
			}

			@Override
			public void onFailed(int errorCode) {
				// Any other error code proceeds silently.
				if(errorCode== WebResult.NETWORK_NOT_ALLOWED.code) {
					Toast.makeText(LaunchActivity.this, "网络没打开", Toast.LENGTH_SHORT).show();
				}
				startActivity(new Intent(LaunchActivity.this, AppActivity.class));
				LaunchActivity.this.finish();
			}
		});
	}
}
