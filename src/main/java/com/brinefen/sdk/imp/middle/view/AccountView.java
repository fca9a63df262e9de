/*
 * Shows a confirm or cancel screen inside the container activity for ending the current session.
 * Confirm logs out with the token taken from the bundle. Only when that server call succeeds does
 * it hide the floating button, report the logout to the registered login callback, clear the
 * stored session and close with the switch-account result code. Cancel just closes the activity.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class AccountView implements IContainerView {
	
	public AccountView(final ContainerActivity activity, final Bundle bundle) {
		// Layout and view ids are looked up by name at run time through getIdentifier, so these
		// names must exist as resources in the host package.
		activity.setContentView(
				activity.getResources().getIdentifier("yofi_switch_account", "layout", 
				activity.getPackageName()));
		Button.OnClickListener ocl = null;
		Button btn = (Button) activity.findViewById(
				activity.getResources().getIdentifier("btn_ok", "id", 
			activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btn);
		ocl = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The token is read at click time, not when the view is built; getString gives
				// null if the key is absent.
				String accessToken = bundle.getString("ACCESS_TOKEN");
				YoFiSdkImp.instance().logout(accessToken, new IFlashCallback() {
					@Override
					public void onSuccess(String info) {
						YoFiSdkImp.instance().hideFloat();
						YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(info);
						// clear user info
						UserManager.instance().clearSession();
						// This result code lets the starting activity tell a completed switch
						// apart from cancel, which finishes without setting any result.
						activity.setResult(Constants.FUNC_CODE_SWITCH_ACCOUNT);
						activity.finish();
					}
					@Override
					public void onFailed(int error_code) { }
				});
			}
		};
		btn.setOnClickListener(ocl);
		
		btn = (Button) activity.findViewById(
				activity.getResources().getIdentifier("btn_cancel", "id", 
				activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btn);
		ocl = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {	activity.finish();	}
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
	public void onResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onDestory() {}
	
	@Override
	public void onResume() {}
}
