/*
 * Displays an alert whose text comes from the bundle and whose single button acts by the int
 * stored under "ADDICITION". LOGIN logs out and reports a logout to the login callback whether the
 * server call succeeds or fails. PRELOGIN logs out and closes with the alert result code either
 * way. TOURIST and PRETOURIST open a new container for phone binding, carrying the type and
 * current token. Any other value just closes. onResult makes the activity visible again when the
 * policy screen comes back with its code.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class AddicitionAlertView implements IContainerView {
	
	/**
	 * Kept so that onResult, which receives no activity, can reach it.
	 */
	ContainerActivity containerActivity;

	public AddicitionAlertView(final ContainerActivity activity, final Bundle bundle) {
		containerActivity = activity;
		activity.setContentView(activity.getResources().getIdentifier("addiction_alert", "layout", 
				activity.getPackageName()));
		// getInt returns 0 when the key is absent, so a missing type only reaches a branch whose
		// constant has the value 0, else the final close.
		final int type = bundle.getInt("ADDICITION");
		String content = bundle.getString("CONTENT");
		TextView tv = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_content", "id", 
				activity.getPackageName()));
		tv.setText(content);
		Button.OnClickListener ocl = null;
		Button btn = (Button) activity.findViewById(
				activity.getResources().getIdentifier("btn_ok", "id", 
			activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btn);
		ocl = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == Constants.ADDICITION_TYPE.LOGIN.getValue()){
					YoFiSdkImp.instance().logout(YoFiSdkImp.instance().getAccessToken(),
							new IFlashCallback() {
								@Override
								public void onSuccess(String info) {
									YoFiSdkImp.instance().hideFloat();
									YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(
											info);
									activity.finish();
								}
								@Override
								public void onFailed(int error_code) {
									YoFiSdkImp.instance().hideFloat();
									YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess("success");
									activity.finish();
								}
					});
				}else if(type == Constants.ADDICITION_TYPE.PRELOGIN.getValue()){
					YoFiSdkImp.instance().logout(YoFiSdkImp.instance().getAccessToken(),
							new IFlashCallback() {
								@Override
								public void onSuccess(String info) {
									YoFiSdkImp.instance().hideFloat();
									activity.setResult(Constants.FUNC_CODE_ADDICTION_ALERT);
									activity.finish();
								}
								@Override
								public void onFailed(int error_code) {
									YoFiSdkImp.instance().hideFloat();
									activity.setResult(Constants.FUNC_CODE_ADDICTION_ALERT);
									activity.finish();
								}
					});
				}else if(type == Constants.ADDICITION_TYPE.TOURIST.getValue() || 
						type == Constants.ADDICITION_TYPE.PRETOURIST.getValue()){
					// These keys match the ones BindPhoneView reads: its back button stays hidden,
					// it keeps the same type and it binds against this token.
					String accessToken = YoFiSdkImp.instance().getAccessToken();
					Intent intent = new Intent();
					Bundle bundle_action = new Bundle();
					bundle_action.putInt("FUNCTION_CODE", Constants.FUNC_CODE_BIND_PHONE);
					bundle_action.putInt("ADDICITION", type);
					bundle_action.putBoolean("SHOW_BACK", false);
					bundle_action.putBoolean("DIRECT_LOGIN", true);
					bundle_action.putString("ACCESS_TOKEN", accessToken);
					intent.putExtras(bundle_action);
					intent.setClass(activity, ContainerActivity.class);
					activity.startActivity(intent);
					// Finishing right after startActivity takes the alert off the back stack, so
					// leaving the binding screen does not bring it back.
					activity.finish();
				}else{
					activity.finish();
				}
			}
		};
		btn.setOnClickListener(ocl);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// FUNC_CODE_ADDICTION_POLICY is the result AddicitionView sets when its back button is
		// pressed; other result codes leave visibility unchanged.
		if(resultCode == Constants.FUNC_CODE_ADDICTION_POLICY){
			containerActivity.setVisible(true); 
		}
		
	}

	@Override
	public void onDestory() {}
	
	@Override
	public void onResume() {}
}
