/*
 * Shows a fixed policy page with one back button. That button closes the page after setting
 * FUNC_CODE_ADDICTION_POLICY as the result, which is the code AddicitionAlertView's onResult
 * checks before making its activity visible again.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class AddicitionView implements IContainerView {
	
	public AddicitionView(final ContainerActivity activity, final Bundle bundle) {
		activity.setContentView(activity.getResources().getIdentifier("anti_addiction_policy", "layout", 
				activity.getPackageName()));
		Button.OnClickListener ocl = null;
		Button btn = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", 
				activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btn);
		ocl = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result has to be set before finish so it is delivered with the close; the
				// Android back key skips this listener and returns no such code.
				activity.setResult(Constants.FUNC_CODE_ADDICTION_POLICY);
				activity.finish();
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
	public void onResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onDestory() {}
	
	@Override
	public void onResume() {}
}
