// Stand-in for the Tencent QQ sign-in SDK (com.tencent.tauth): only the members this project calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs in through the QQ app: its answer comes back via {@link #onActivityResultData}. */
public class Tencent {
	/** Request code of the QQ app's authorisation screen. */
	public static final int REQUEST_LOGIN = 11101;
	public static final ComponentName QQ_AUTH_ACTIVITY =
			new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");

	/** The instance whose login is awaiting its answer. */
	private static Tencent loggingIn;

	private final String appId;
	private String accessToken;
	private long expiresAtMillis;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context is ignored in this stub, whereas the real SDK keeps the application context for
	 * its login.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && !accessToken.isEmpty() && System.currentTimeMillis() < expiresAtMillis;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent().setComponent(QQ_AUTH_ACTIVITY)
				.putExtra("app_id", appId)
				.putExtra("scope", scope);
		synchronized (Tencent.class) {
			loggingIn = this;
		}
		try {
			activity.startActivityForResult(intent, REQUEST_LOGIN);
		} catch (ActivityNotFoundException e) {
			// Without the QQ app this stub reports an error at once; the real SDK falls back to a
			// web login page.
			listener.onError(new UiError(-1, "QQ app not installed", e.getMessage()));
		}
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		String error = data == null ? null : data.getStringExtra("error");
		if (error != null) {
			listener.onError(new UiError(resultCode, error, null));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onError(new UiError(resultCode, "login failed, resultCode " + resultCode, null));
		} else {
			String token = data.getStringExtra("access_token");
			long expiresIn = seconds(data, "expires_in");
			synchronized (Tencent.class) {
				if (loggingIn != null) {
					loggingIn.accessToken = token;
					loggingIn.expiresAtMillis = System.currentTimeMillis() + expiresIn * 1000;
					loggingIn = null;
				}
			}
			try {
				listener.onComplete(new JSONObject()
						.put("access_token", token)
						.put("openid", data.getStringExtra("openid"))
						.put("expires_in", expiresIn));
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), null));
			}
		}
		return true;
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
