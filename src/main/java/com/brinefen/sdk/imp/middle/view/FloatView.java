/*
 * Account menu shown in a ContainerActivity. It takes ACCESS_TOKEN from the incoming bundle, shows
 * the nickname and SDK version, and wires buttons that start another ContainerActivity for a
 * result. Each launch carries a FUNCTION_CODE for the child screen and a PRE_FUNCTION_CODE holding
 * this host's own code. Most launches hide this host with setVisible(false). onResult shows the
 * host again when the child returns one of four codes, and finishes it when the child returns
 * FUNC_CODE_SWITCH_ACCOUNT.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class FloatView implements IContainerView {
	/**
	 * Kept because onResult receives no activity but must show or finish the host.
	 */
	private ContainerActivity containerActivity;
	public FloatView(final ContainerActivity activity, final Bundle bundle) {
		containerActivity = activity;
		// Null if the bundle lacks the key. It is passed unchanged to the child screens that
		// receive it.
		final String accessToken = bundle.getString("ACCESS_TOKEN");
		
		activity.setContentView(activity.getResources().getIdentifier("yofi_float_main", "layout", activity.getPackageName()));
		TextView txtUser = (TextView)activity.findViewById(activity.getResources().getIdentifier("txt_user", "id", activity.getPackageName()));
		// Label is resource text, ":" and the nickname, e.g. "Name" and "abc" give "Name:abc".
		txtUser.setText(activity.getResources().getString(activity.getResources().getIdentifier("user_name", "string", activity.getPackageName())) + ":" + YoFiSdkImp.instance().getNickname());
		
		Button btnClose = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_close", "id", activity.getPackageName()));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		Button btnPhone = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_phone", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnPhone);
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_BIND_PHONE);
				// Lets the child screen know which function code launched it.
				bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
				// The bind-phone button and the password button's unbound branch send the same six
				// extras, so the child gets identical input from either route.
				bundle.putInt("ADDICITION", -1);
				bundle.putBoolean("SHOW_BACK", true);
				bundle.putBoolean("DIRECT_LOGIN", false);
				bundle.putString("ACCESS_TOKEN", accessToken);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 0);
				// The host is hidden rather than finished so onResult can setVisible(true) when
				// the child returns FUNC_CODE_BIND_PHONE.
				activity.setVisible(false);
			}
		});
		
		Button btnPass = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_pass", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnPass);
		btnPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty string counts as unbound. A null phone number makes "".equals
				// false and goes to the modify-password branch.
				if ("".equals(UserManager.instance().getPhoneNumber())) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("bind_phone_first", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_BIND_PHONE);
					bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
					bundle.putInt("ADDICITION", -1);
					bundle.putBoolean("SHOW_BACK", true);
					bundle.putBoolean("DIRECT_LOGIN", false);
					bundle.putString("ACCESS_TOKEN", accessToken);
					intent.putExtras(bundle);
					intent.setClass(activity, ContainerActivity.class);
					activity.startActivityForResult(intent, 0);
					activity.setVisible(false);
				} else {				
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_MODIFY_PASSWORD);
					bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
					bundle.putString("ACCESS_TOKEN", accessToken);
					intent.putExtras(bundle);
					intent.setClass(activity, ContainerActivity.class);
					activity.startActivityForResult(intent, 0);
					activity.setVisible(false);
				}
			}
		});

		Button btnReal = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_real", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnReal);
		btnReal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An already verified user only gets a toast. No child screen opens and the host
				// stays visible.
				if (UserManager.instance().isAuthened()) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("identited", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CERTIFICATION);
					bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
					bundle.putBoolean("SHOW_BACK", true);
					bundle.putBoolean("DIRECT_LOGIN", false);
					bundle.putString("ACCESS_TOKEN", accessToken);
					intent.putExtras(bundle);
					intent.setClass(activity, ContainerActivity.class);
					activity.startActivityForResult(intent, 0);
					activity.setVisible(false);
				}
			}
		});
		
		Button btnService = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_service", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnService);
		btnService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The contact screen gets no ACCESS_TOKEN. Its back button returns
				// FUNC_CODE_CONTACT, which onResult matches.
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CONTACT);
				bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 0);
				activity.setVisible(false);
			}
		});
		
		// Unlike the other buttons, this one does not hide the host. When the child returns
		// FUNC_CODE_SWITCH_ACCOUNT, onResult finishes it.
		Button btnSwitch = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_switch", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnSwitch);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SWITCH_ACCOUNT);
				bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
				bundle.putString("ACCESS_TOKEN", accessToken);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 0);
				// Passing 0 for both animations turns off the transition for this launch.
				activity.overridePendingTransition(0, 0);
			}
		});
		
		TextView versionTextView = (TextView)activity.findViewById(activity.getResources().getIdentifier("text_version", "id", activity.getPackageName()));
		// In debug builds a fixed prefix goes before "Version:"; otherwise the text is just
		// "Version:" and the version.
		if (YoFiSdkImp.instance().getIsDebug())
			versionTextView.setText("\u6d4b\u8bd5\u7248\u672c Version:" + YoFiSdkImp.instance().getVersion());
		else
			versionTextView.setText("Version:" + YoFiSdkImp.instance().getVersion());
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onResume() {
		
	}
	
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Any result code not listed here leaves the host's visibility as it is.
		if (resultCode == Constants.FUNC_CODE_SWITCH_ACCOUNT) {
			containerActivity.finish();
		} else if (resultCode == Constants.FUNC_CODE_MODIFY_PASSWORD 
				|| resultCode == Constants.FUNC_CODE_BIND_PHONE
				|| resultCode == Constants.FUNC_CODE_CERTIFICATION
				|| resultCode == Constants.FUNC_CODE_CONTACT) {
			containerActivity.setVisible(true);
		}
	}
	
	public boolean onBackPressed() {
		return false;
	}
	
	public void onDestory() {
		
	}
	
	
}
