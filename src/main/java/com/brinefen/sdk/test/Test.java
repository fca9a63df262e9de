/*
 * Standalone main that builds a sample order parameter string and prints its MD5 through
 * CommonUtils.
 */
package com.brinefen.sdk.test;

import com.brinefen.sdk.utils.CommonUtils;

public class Test {

    public static void main(String[] args) {

        // Each name is followed directly by its value, with no separators, in ascending name
        // order, and the app key wraps both ends.
        String params = "YOUR_APP_KEY"
                + "accountId10020"
                + "amount1.01"
                + "channelId3"
                + "clientIp203.0.113.10"
                + "deviceIdasfsasag45s6ag45"
                + "orderNo20192465464"
                + "productDesc测试商品描述"
                + "productId1000"
                + "productName测试商品"
                + "roleId1"
                + "roleNameasgasgs"
                + "serverId123123"
                + "serverNamesafsafsa"
                + "timestamp1574839815197"
                + "YOUR_APP_KEY";

        System.out.print(CommonUtils.instance().md5(params));
    }
}
