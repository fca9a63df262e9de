package com.talneto.sanguo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.talneto.sanguo.Host;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/** WeChat's answer to a SendAuth request, as the WeChat app delivers it. */
	static Intent fromWeChat(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		Bundle answer = new Bundle();
		resp.toBundle(answer);
		String content = "weixin://sendresp";
		int sdkVersion = 0x27000D00;
		return new Intent().putExtras(answer)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", sdkVersion)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
				.putExtra("_wxapi_command_type", 1);
	}

	@Test
	public void anAuthAnswerPassesItsCodeToTheLoginScreen() {
		Host.startGame();
		List<Intent> broadcasts = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("WECHAT_BROADCAST"));
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, "wx-code-1"))
				.setup().get();
		assertTrue(entry.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, broadcasts.size());
		assertEquals("wx-code-1", broadcasts.get(0).getStringExtra("code"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty()); // in the app only
		// a refused authorisation passes nothing on
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, broadcasts.size());
	}
}
