// Stand-in for the Sina Weibo sign-in SDK (com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private final String token;
	private final String uid;
	private final long expiresAtMillis;

	/** A token that expires {@code expiresInSeconds} from now. */
	public Oauth2AccessToken(String token, String uid, long expiresInSeconds) {
		this.token = token;
		this.uid = uid;
		this.expiresAtMillis = System.currentTimeMillis() + expiresInSeconds * 1000;
	}

	public boolean isSessionValid() {
		return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresAtMillis;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}
}
