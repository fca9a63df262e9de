/*
 * Sends RPC.post requests to the local SDK server and checks how replies are routed. An accepted
 * reply, or one without a code, goes to onSuccess with the body and headers. A nonzero code, an
 * HTTP error or a failed connection goes to onFailure with a code and message, in every case on
 * the thread running the main looper.
 */
package com.brinefen.sdk.web;

import static com.talneto.sanguo.Host.server;
import static com.talneto.sanguo.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talneto.sanguo.Host;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RPCTest {
	private static final String API = "https://api.sdkgate.example/sdk/api/v1/";

	@Before
	public void setUp() {
		Host.reset();
	}

	/** What a call's callback was given, and on which thread. */
	static class Answer implements RPC.Callback {
		/**
		 * Written last in done and volatile, so once the test thread sees it non-null it also sees
		 * the fields set before it.
		 */
		volatile String got;
		JSONObject res;
		Header[] headers;
		int code;
		Thread thread;

		@Override
		public void onSuccess(JSONObject res, Header[] headers) {
			this.res = res;
			this.headers = headers;
			done("success");
		}

		@Override
		public void onFailure(int code, String msg) {
			this.code = code;
			done(code + " " + msg);
		}

		private void done(String what) {
			thread = Thread.currentThread();
			got = what;
		}
	}

	private static Answer call(String url, JSONObject params) {
		Answer answer = new Answer();
		RPC.post(url, params, false, answer);
		until(() -> answer.got != null);
		// until runs the main looper on the test thread, so the callback must have been posted
		// there rather than run on a worker.
		assertSame("callback off the main thread", Thread.currentThread(), answer.thread);
		return answer;
	}

	@Test
	public void repliesAreRoutedByTheirCode() throws Exception {
		// A call with a null callback is allowed, and its arrival at the server is checked at the
		// end.
		RPC.post(API + "report/roleLogin", new JSONObject().put("roleId", "r9"), false, null);
		Answer ok = call(API + "report/gameStage", new JSONObject().put("stage", 20));
		assertEquals("success", ok.got);
		assertTrue(Arrays.stream(ok.headers).anyMatch(h -> h.getValue().startsWith("application/json")));
		// a refusal (code != 0), an HTTP error, a reply without "code"
		assertEquals("402 登录已失效，请重新登录", call(API + "playerCenter/loginOut", new JSONObject().put("accessToken", "gone")).got);
		assertEquals("404 not found", call(API + "no/such", new JSONObject()).got);
		String files = Base64.getEncoder().encodeToString("[]".getBytes(StandardCharsets.UTF_8));
		Answer update = call("http://sdk.example/sdk/update", new JSONObject().put("data", files));
		assertEquals("success", update.got);
		assertNotNull(update.res.getJSONArray("urls"));
		// no connection: a port nobody listens on
		int port;
		// Binding port 0 takes a free loopback port, and closing the socket leaves nothing
		// listening there. The connection is then refused and the failure code is negative.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		Answer none = call("http://127.0.0.1:" + port + "/sdk/api/v1/report/gameStage", new JSONObject());
		assertTrue(none.got, none.code < 0);
		// the call without a callback was sent too
		until(() -> server().reports.stream().anyMatch(r -> "r9".equals(r.optString("roleId"))));
	}
}
