/*
 * Posts JSON bodies over HTTP on a new thread for each request and delivers the outcome on the
 * main thread through Callback. post starts an RPCTask, and run writes the body and reads the
 * reply. A reply counts as success only when the HTTP status is 200 and the JSON code field is 0
 * or missing. Every other outcome, including network and parse errors, becomes onFailure with a
 * code and a message.
 */
package com.brinefen.sdk.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinefen.sdk.SDKError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON POST 请求：在工作线程发送，回调在主线程执行
 */
public class RPC {
	private static final String LOG_TAG = "RPC";
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface Callback {
		void onSuccess(JSONObject res, Header[] headers);

		void onFailure(int code, String msg);
	}

	public static class RPCTask implements Runnable {
		private final String url;
		private final JSONObject params;
		private final Callback cb;

		RPCTask(String url, JSONObject params, Callback cb) {
			this.url = url;
			this.params = params;
			this.cb = cb;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.toString().getBytes(StandardCharsets.UTF_8));
				out.close();

				int status = conn.getResponseCode();
				// For statuses of 400 and up the body comes from the error stream, which may be
				// null; read turns null into an empty string.
				String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
				if (status != HttpURLConnection.HTTP_OK) {
					// Any status other than 200, including 201 or 204, fails with the HTTP status
					// as the code and the raw body as the message.
					fail(status, body);
					return;
				}
				JSONObject res = new JSONObject(body);
				// A non-zero code signals a server-level error; for example, code 5 gives
				// onFailure(5, msg). HTTP statuses and server codes share the one code argument.
				int code = res.optInt(WebResult.CODE, 0);
				if (code != 0) {
					fail(code, res.optString(WebResult.MSG));
					return;
				}
				final Header[] headers = headers(conn.getHeaderFields());
				succeed(res, headers);
			} catch (IOException | JSONException e) {
				Log.e(LOG_TAG, url, e);
				// ERR_HTTP_REQUEST covers connection failures, timeouts (10 s to connect, 15 s to
				// read) and bodies that are not JSON objects.
				fail(SDKError.ERR_HTTP_REQUEST, e.toString());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void succeed(final JSONObject res, final Header[] headers) {
			if (cb == null) {
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					cb.onSuccess(res, headers);
				}
			});
		}

		private void fail(final int code, final String msg) {
			if (cb == null) {
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					cb.onFailure(code, msg);
				}
			});
		}
	}

	/**
	 * @param encrypt 保留参数，调用方均传 false
	 */
	public static RPCTask post(String url, JSONObject params, boolean encrypt, Callback cb) {
		RPCTask task = new RPCTask(url, params, cb);
		new Thread(task, "RPC").start();
		return task;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static Header[] headers(Map<String, List<String>> fields) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : fields.entrySet()) {
			// HttpURLConnection lists the status line under a null key; skipping it keeps only
			// real headers, with one Header for each value.
			if (field.getKey() == null) {
				continue;
			}
			for (String value : field.getValue()) {
				headers.add(new BasicHeader(field.getKey(), value));
			}
		}
		return headers.toArray(new Header[0]);
	}
}
