// Stand-in for the Sina Weibo sign-in SDK (com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
	private final String errorMessage;

	public WbConnectErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
