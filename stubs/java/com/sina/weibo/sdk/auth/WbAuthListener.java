// Stand-in for the Sina Weibo sign-in SDK (com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
	void onSuccess(Oauth2AccessToken token);

	void onFailure(WbConnectErrorMessage errorMessage);

	void cancel();
}
