// Stand-in for the Alipay payment SDK (com.alipay.sdk.app): only the members this project calls.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every order "not paid" (resultStatus 6001) unless a test has called
 * {@link #setPaidForTest(boolean)}; then it answers paid (9000).
 */
public class PayTask {
	private static volatile boolean paidForTest;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Test-only: make payV2 answer paid (true) or not paid (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Returns resultStatus, memo and result, as PayResult reads them. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> order = parseOrder(orderInfo);
		String outTradeNo = order.get("out_trade_no");
		JSONObject result = new JSONObject();
		Map<String, String> answer = new HashMap<>();
		try {
			result.put("out_trade_no", outTradeNo);
			if (!paidForTest) {
				answer.put("resultStatus", "6001");
				answer.put("memo", "order " + outTradeNo + " not paid");
			} else if (outTradeNo == null) {
				answer.put("resultStatus", "4000");
				answer.put("memo", "order has no out_trade_no");
			} else {
				result.put("total_amount", order.get("total_amount"));
				answer.put("resultStatus", "9000");
				answer.put("memo", "order " + outTradeNo + " paid");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer.put("result", result.toString());
		Log.i("PayTask", "payV2 from " + activity.getClass().getName() + ": " + answer);
		return answer;
	}

	/**
	 * The key=value pairs of an order string (joined by &amp;, values URL-encoded, maybe quoted);
	 * out_trade_no and total_amount may also sit in the biz_content JSON.
	 */
	private static Map<String, String> parseOrder(String orderInfo) {
		Map<String, String> order = new HashMap<>();
		for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				order.put(pair.substring(0, eq), unquote(decode(pair.substring(eq + 1))));
			}
		}
		String biz = order.get("biz_content");
		if (biz != null) {
			try {
				JSONObject json = new JSONObject(biz);
				for (String key : new String[] {"out_trade_no", "total_amount"}) {
					if (!order.containsKey(key) && json.has(key)) {
						order.put(key, json.getString(key));
					}
				}
			} catch (JSONException e) {
				// not JSON: nothing more to read
			}
		}
		return order;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}

	private static String unquote(String value) {
		return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
				? value.substring(1, value.length() - 1) : value;
	}
}
