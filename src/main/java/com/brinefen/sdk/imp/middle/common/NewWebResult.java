/*
 * Single-method callback that hands implementers the request's raw string result.
 */
package com.brinefen.sdk.imp.middle.common;

/**
 * Description:支付调用Web请求回调
 *
 */
public interface NewWebResult {

    void result(String result);
}
