/*
 * Checks two CommonUtils helpers. getSign produces an MD5 over a report that the gateway accepts,
 * and after the app key changes the gateway refuses it. getCurrentDay returns the epoch second of
 * today's midnight in the default time zone.
 */
package com.brinefen.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinefen.sdk.YoFiSDK;
import com.talneto.sanguo.Host;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void signWrapsTheFieldsInKeyOrderInTheAppKeyAndTheServerChecksIt() throws Exception {
		Host.startGame();
		String key = YoFiSDK.getAppKey();
		JSONObject report = new JSONObject().put("timestamp", 1574839815197L).put("stage", 40).put("bundleId", "com.talneto.sanguo");
		String sign = CommonUtils.instance().getSign(report);
		// The keys were put as timestamp, stage, bundleId but are signed in sorted order. Each
		// name is followed by its value, and the whole sits between two copies of the app key.
		assertEquals(md5(key + "bundleIdcom.talneto.sanguo" + "stage40" + "timestamp1574839815197" + key), sign);
		// The report is copied before the sign is added, so the second getSign below signs the
		// same three fields.
		assertEquals(0, post(new JSONObject(report.toString()).put("sign", sign)).getInt("code"));
		// signed with another key: refused
		RuntimeEnvironment.getApplication().getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE).edit()
				.putString("YOFI_APPKEY", "another-key").commit();
		// After the stored key changes, getSign signs with the other key. The server answers 401
		// and keeps only the first stage 40 report.
		JSONObject refused = post(new JSONObject(report.toString()).put("sign", CommonUtils.instance().getSign(report)));
		assertEquals(401, refused.getInt("code"));
		assertEquals(1, Host.server().reports.stream().filter(r -> r.optInt("stage") == 40).count());
	}

	@Test
	public void currentDayIsTheStartOfTodayInTheDefaultTimeZone() {
		TimeZone saved = TimeZone.getDefault();
		try {
			for (String zone : new String[] {"Asia/Shanghai", "America/Los_Angeles"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				ZoneId id = ZoneId.of(zone);
				// Today's midnight is taken before and after the call, so the check still holds
				// when the call straddles midnight.
				long before = LocalDate.now(id).atStartOfDay(id).toEpochSecond();
				long day = CommonUtils.instance().getCurrentDay();
				long after = LocalDate.now(id).atStartOfDay(id).toEpochSecond();
				assertTrue(zone + " " + day, day == before || day == after);
			}
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	private static JSONObject post(JSONObject body) throws Exception {
		URL url = new URL("https://api.sdkgate.example/sdk/api/v1/report/gameStage");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// A positive BigInteger with %032x keeps leading zeros, always giving 32 hex digits.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
