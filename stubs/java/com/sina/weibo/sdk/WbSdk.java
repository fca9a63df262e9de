// Stand-in for the Sina Weibo sign-in SDK (com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
	private static volatile AuthInfo authInfo;

	public static void install(Context context, AuthInfo info) {
		authInfo = info;
	}

	/** The app key etc. given to {@link #install}, or null before it. */
	public static AuthInfo getAuthInfo() {
		return authInfo;
	}
}
