// Stand-in for the Sina Weibo sign-in SDK (com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/** Signs in through the Weibo app: its answer comes back via {@link #authorizeCallBack}. */
public class SsoHandler {
	/** Request code of the Weibo app's authorisation screen. */
	public static final int REQUEST_CODE_SSO_AUTH = 32973;
	public static final ComponentName WEIBO_AUTH_ACTIVITY =
			new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity");

	private final Activity activity;
	private WbAuthListener listener;

	public SsoHandler(Activity activity) {
		this.activity = activity;
	}

	public void authorize(WbAuthListener listener) {
		this.listener = listener;
		AuthInfo info = WbSdk.getAuthInfo();
		if (info == null) {
			listener.onFailure(new WbConnectErrorMessage("WbSdk.install was not called"));
			return;
		}
		Intent intent = new Intent().setComponent(WEIBO_AUTH_ACTIVITY)
				.putExtra("appKey", info.getAppKey())
				.putExtra("redirectUri", info.getRedirectUrl())
				.putExtra("scope", info.getScope());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
		} catch (ActivityNotFoundException e) {
			// This stub reports failure when the Weibo app is missing, whereas the real SDK's
			// authorize falls back to signing in through a web page.
			listener.onFailure(new WbConnectErrorMessage("Weibo app not installed"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		String error = data == null ? null : data.getStringExtra("error");
		if (error != null) {
			listener.onFailure(new WbConnectErrorMessage(error));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.cancel();
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onFailure(new WbConnectErrorMessage("authorisation failed, resultCode " + resultCode));
		} else {
			listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"),
					data.getStringExtra("uid"), seconds(data, "expires_in")));
		}
	}

	/** A number extra given as a string or a number; 0 if absent or not a number. */
	private static long seconds(Intent data, String key) {
		Bundle extras = data.getExtras();
		Object value = extras == null ? null : extras.get(key);
		try {
			return value == null ? 0 : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
