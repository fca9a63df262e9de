/*
 * Resets a phone account's password with a verification code. One button requests a code for the
 * typed phone number and then locks itself for a countdown. Another button validates the three
 * fields and calls LittleApiImp.changePassword. Both requests send the number as "+", then the
 * region_code string resource, then the typed digits. On success, the returned profile fields and
 * the new credentials are written to the UserManager singleton, and the screen closes after a
 * short delay. The click handlers, the countdown timer thread and changeButton share btnVerify;
 * changeButton moves its updates onto the UI thread.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordView implements IContainerView {

	/**
	 * Kept so changeButton and startChangePassword, which run outside the constructor, can reach
	 * resources and the UI thread.
	 */
	private ContainerActivity activity;
	private EditText editUser, editVerify;
	private EditText editPassword;
	private Button btnVerify;
	
	/**
	 * True means the password field shows plain text. It starts true, and each tap on
	 * btn_password_visible flips it.
	 */
	private boolean passwordVisible;
	
	@SuppressWarnings("deprecation")
	public ChangePasswordView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		int layout_id = activity.getResources().getIdentifier( "yofi_change_pw", "layout", activity.getPackageName() );
		activity.setContentView(layout_id);
		passwordVisible = true;
		
		int id = activity.getResources().getIdentifier( "edit_user", "id", activity.getPackageName() );
		editUser = (EditText) activity.findViewById(id);
		
		id = activity.getResources().getIdentifier( "edit_verify", "id", activity.getPackageName() );
		editVerify = (EditText) activity.findViewById(id);
		
		id = activity.getResources().getIdentifier( "edit_pwd", "id", activity.getPackageName() );
		editPassword = (EditText) activity.findViewById(id);
		
		id = activity.getResources().getIdentifier( "btn_verify", "id", activity.getPackageName() );
		btnVerify = (Button) activity.findViewById(id);
		WidgetUtil.setButtonStateChangeListener(btnVerify);
		// The trimmed phone must be exactly 11 characters. Empty input shows yofi_no_account, and
		// any other length shows yofi_account_length_too_short. For example, with region_code R
		// and input 12345678901, the request goes to "+R12345678901".
		btnVerify.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPhone = editUser.getText().toString().trim();
				int string_id = 0;
				if (strPhone.length() == 0) {
					string_id = activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
					return;
				} else if (strPhone.length() != 11) {
					string_id = activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
					return;
				}
				string_id = activity.getResources().getIdentifier("region_code", "string", activity.getPackageName());
				String realname = "+" + activity.getResources().getString(string_id) + strPhone;
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();
				WebAPI.getVerifyCode(realname, new RPC.Callback() {
					@Override
					public void onSuccess(JSONObject res, Header[] headers) {
						dialog.dismiss();
						// Disables the button before the countdown starts, so it cannot request
						// another code while the timer runs.
						changeButton(false);
						
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							// The first run fires at once (delay 0) and decrements 61 to 60. Later
							// runs come every 1000 ms, so the label counts 60 down to 0 over about
							// one minute.
							private int ticker = 61;
							
							@Override
							public void run() {
								ticker--;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Set on the UI thread because run is called on the
										// Timer's own thread.
										btnVerify.setText(String.valueOf(ticker));
									}
								});
								
								// At zero the timer cancels itself, and changeButton(true)
								// restores the text, background and enabled state.
								if(ticker==0) {
									timer.cancel();
									changeButton(true);
								}
							}
						}, 0, 1000);
					}
					
					@Override
					public void onFailure(int code, String msg) {
						dialog.dismiss();
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		id = activity.getResources().getIdentifier( "btn_password_visible", "id", activity.getPackageName() );
		final Button btnPasswordShow = (Button) activity.findViewById(id);
		btnPasswordShow.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap masks the field with TYPE_TEXT_VARIATION_PASSWORD and the close
				// drawable. The next tap shows plain text with the open drawable.
				if( passwordVisible ) {
					passwordVisible = false;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					int res_id = activity.getResources().getIdentifier( "btn_password_close_2x", "drawable", activity.getPackageName() );
					btnPasswordShow.setBackgroundResource(res_id);
				} else {
					passwordVisible = true;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					int res_id = activity.getResources().getIdentifier( "btn_password_open_2x", "drawable", activity.getPackageName() );
					btnPasswordShow.setBackgroundResource(res_id);
				}
			}
		});
		
		id = activity.getResources().getIdentifier( "btn_ok", "id", activity.getPackageName() );
		Button btnOk = (Button) activity.findViewById(id);
		WidgetUtil.setButtonStateChangeListener(btnOk);
		btnOk.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: account, code, password presence, then password length.
				// Each failure toasts and returns. The password must be 6 to 20 characters, so 5
				// or 21 characters shows yofi_password_length_too_short.
				int string_id = 0;
				String strUser = editUser.getText().toString();
				if (strUser.length() == 0) {
					string_id = activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(string_id), Toast.LENGTH_LONG).show();
					return;
				}
				String strVerifyCode = editVerify.getText().toString();
				if (strVerifyCode.length() == 0) {
					string_id = activity.getResources().getIdentifier("yofi_no_verifycode", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(string_id), Toast.LENGTH_LONG).show();
					return;
				}
				String strPassword = editPassword.getText().toString();
				if (strPassword.length() == 0) {
					string_id = activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
					return;
				}
				if (strPassword.length() < 6 || strPassword.length() > 20) {
					string_id = activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
					return;
				}
				startChangePassword();
			}
		});
		
		id = activity.getResources().getIdentifier( "btn_back", "id", activity.getPackageName() );
		Button btnBack = (Button) activity.findViewById(id);
		btnBack.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the same result code as a successful change.
				activity.setResult(Constants.FUNC_CODE_CHANGE_PASSWORD);
				activity.finish();
			}
		});
	}
	
	/**
	 * true puts back the verify_button_text label and the btn_gold3_2x background and enables the
	 * button. false swaps in btn_cancel_2x and disables it. During the countdown, the label text
	 * comes from the timer, not from here.
	 */
	private void changeButton(final boolean change) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (change) {
					int string_id = activity.getResources().getIdentifier("verify_button_text", "string", activity.getPackageName());
					btnVerify.setText(activity.getResources().getString(string_id));
					int res_id = activity.getResources().getIdentifier( "btn_gold3_2x", "drawable", activity.getPackageName() );
					btnVerify.setBackgroundResource(res_id);
				} else {
					int res_id = activity.getResources().getIdentifier( "btn_cancel_2x", "drawable", activity.getPackageName() );
					btnVerify.setBackgroundResource(res_id);
				}
				btnVerify.setEnabled(change);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestory() {
		
	}
	
	/**
	 * Re-reads the fields and trims them, builds the same "+region" number as the verify handler,
	 * and sends the app version name along with the request.
	 */
	private void startChangePassword() {
		final String strUser = editUser.getText().toString().trim();
		int id = activity.getResources().getIdentifier("region_code", "string", activity.getPackageName());
		final String realname = "+" + activity.getResources().getString(id) + strUser;
		final String strPassword = editPassword.getText().toString().trim();
		final String strVerifycode = editVerify.getText().toString().trim();
		final String appVersion = CommonUtils.instance().getAppVersionName(activity);
		final LoadingDialog dialog = new LoadingDialog(activity, "");
		dialog.show();
		LittleApiImp.changePassword(realname, strPassword, strVerifycode, appVersion, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// Defaults hold when a field is absent or parsing throws: not authenticated, with
				// empty phone and nickname.
				boolean isAuthen = false;
				String phone="";
				String nickname="";
				try {
					JSONObject data = res.getJSONObject("data");
					if( data.has("isAuthentication")) {
						isAuthen = data.getBoolean("isAuthentication");
					}
					
					if( data.has("phone") ){
						phone = data.getString("phone");
					}
					
					if( data.has("nickname")) {
						nickname = data.getString("nickname");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stores the plain trimmed account, without the "+region" prefix, and the new
				// password under the PHONE login type.
				UserManager.instance().saveUserInfo(strUser, strPassword, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
				UserManager.instance().put(strUser, strPassword);
				UserManager.instance().setAuthen(isAuthen);
				UserManager.instance().setPhoneNumber(phone);
				int id = activity.getResources().getIdentifier("modify_success", "string", activity.getPackageName());
				Toast.makeText(activity,activity.getResources().getString(id), Toast.LENGTH_SHORT).show();
				
				dialog.dismiss();
				// The result is set at once, but finish runs on a new thread after 1500 ms,
				// leaving the success toast on screen while the activity is still open.
				activity.setResult(Constants.FUNC_CODE_CHANGE_PASSWORD);
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1500);
							activity.finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
					} 
				}).start();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				// A failure keeps the screen open with the server message so the user can retry.
				dialog.dismiss();
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResume() {
		
	}

}
