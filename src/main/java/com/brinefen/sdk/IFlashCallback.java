package com.brinefen.sdk;

/**
 * sdk执行结果回调
 */
public interface IFlashCallback {
	/**
	 * 执行成功
	 * @param result 结果信息
	 */
	void onSuccess(String result);
	/**
	 * 执行失败
	 * @param errorCode 错误代码
	 */
	void onFailed(int errorCode);
}
