/*
 * Turns a WeChat open SDK result into a local broadcast. onCreate hands the launching intent to
 * the wxApi held by YoFiSdkImp with this activity as handler, then finishes without showing
 * anything. onResp acts only on an authorisation response with ERR_OK; other response types,
 * errors, cancels and all requests send nothing.
 */
package com.talneto.sanguo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调：把授权登录的 code 以应用内广播交给登录界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YoFiSdkImp.instance().wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent(Constants.WECHAT_BROADCAST);
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
}
