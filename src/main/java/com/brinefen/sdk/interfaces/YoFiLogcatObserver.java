/*
 * Single-method callback that receives log content as a string.
 */
package com.brinefen.sdk.interfaces;

public interface YoFiLogcatObserver {

    public void handleLog(String content);

}
