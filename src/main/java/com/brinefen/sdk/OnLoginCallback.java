package com.brinefen.sdk;

/**
 * sdk登陆接口回调
 */
public interface OnLoginCallback {
	/**
	 * 登陆成功
	 * @param data 登陆信息
	 */
	void onLoginSuccess(String data);
	/**
	 * 登陆失败
	 * @param msgCode 错误代码
	 */
	void onLoginFailed(int msgCode);
	/**
	 * 注销成功
	 * @param data 当前登陆信息
	 */
	void onLogoutSuccess(String data);
}
