/*
 * Runs the sample signer's main with standard output captured. It checks that main prints only the
 * MD5 of the sample order's parameters.
 */
package com.brinefen.sdk.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleSignatureTest {

	/**
	 * Written out in full because the simple name Test refers to the sample class whose main is
	 * called below.
	 */
	@org.junit.Test
	public void mainPrintsTheMd5OfTheSampleParameters() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The app key wraps the key-value pairs joined in alphabetical key order. The output must
		// be exactly 32 lowercase hex digits with no newline.
		String params = "YOUR_APP_KEY" + "accountId10020" + "amount1.01" + "channelId3" + "clientIp203.0.113.10"
				+ "deviceIdasfsasag45s6ag45" + "orderNo20192465464" + "productDesc测试商品描述" + "productId1000"
				+ "productName测试商品" + "roleId1" + "roleNameasgasgs" + "serverId123123" + "serverNamesafsafsa"
				+ "timestamp1574839815197" + "YOUR_APP_KEY";
		byte[] digest = MessageDigest.getInstance("MD5").digest(params.getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, digest)), printed.toString("UTF-8"));
	}
}
