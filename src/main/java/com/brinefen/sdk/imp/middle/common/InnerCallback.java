package com.brinefen.sdk.imp.middle.common;

/**
 * Description: 内部回调接口
 *
 */
public interface InnerCallback {
    /**
     * 请求类接口调用成功
     * @param response
     */
    void onSuccess(String response);

    /**
     *  请求类接口调用失败
     * @param error
     */
    void onFailed(String error);
}
