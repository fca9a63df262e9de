/*
 * Lets a user bind a phone number to the account named by the bundle's access token. The verify
 * button checks for an 11-character number, prefixes it with "+" and the region_code string,
 * requests a code, then counts down before it can be pressed again. The OK button checks the
 * inputs, asking for a password only when the stored phone number is empty, and startBindPhone
 * sends them. On success it saves the new credentials in UserManager and then, by real-name status
 * and bundle type, reports a login, returns the bind-phone result or opens certification, closing
 * after 1.5 seconds.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneView implements IContainerView{

	private ContainerActivity activity;
	private EditText editUser;
	private EditText editPassword;
	private EditText editVerify;
	/**
	 * Starts true, so the first tap of the eye button hides the password.
	 */
	private boolean passwordVisible;
	/**
	 * Set only for an empty stored phone number; then the password row is shown and OK requires a
	 * password.
	 */
	private boolean needPassword;
	private Button btnVerify;
	private String accessToken;
	/**
	 * Bundle value under "ADDICITION", 0 when absent; startBindPhone compares it with PRETOURIST.
	 */
	private int type;
	
	public BindPhoneView(final ContainerActivity activity, Bundle bundle){
		this.activity = activity;
		activity.setContentView(activity.getResources().getIdentifier("bind_phone", 
				"layout", activity.getPackageName()));
		accessToken = bundle.getString("ACCESS_TOKEN");
		boolean showBack = bundle.getBoolean("SHOW_BACK");
		type = bundle.getInt("ADDICITION");
		passwordVisible = true;
		
		editUser = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_user", 
				"id", activity.getPackageName()));
		editVerify = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_verify", 
				"id", activity.getPackageName()));
		editPassword = (EditText)activity.findViewById(activity.getResources().getIdentifier("edit_pwd", 
				"id", activity.getPackageName()));
		needPassword = false;
		RelativeLayout layoutPass = (RelativeLayout)activity.findViewById(activity.getResources().getIdentifier("layout_pass", 
				"id", activity.getPackageName()));
		// tourist account
		if("".equals(UserManager.instance().getPhoneNumber())){
			layoutPass.setVisibility(View.VISIBLE);
			needPassword = true;
		}
				
		btnVerify = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_verify", 
				"id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnVerify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String user = editUser.getText().toString().trim();
				if(user.length() == 0){
					Toast.makeText(activity,activity.getResources().getString(
							activity.getResources().getIdentifier("yofi_no_account", "string", 
									activity.getPackageName())),Toast.LENGTH_SHORT).show();
					return;
				}
				// The trimmed input must be exactly 11 characters; "12345" or a 12-character entry
				// both get the too-short message.
				if(user.length() != 11){
					Toast.makeText(activity,activity.getResources().getString(
							activity.getResources().getIdentifier("yofi_account_length_too_short", 
									"string", activity.getPackageName())),Toast.LENGTH_SHORT).show();
					return;
				}
				// startBindPhone builds the number the same way, so the code is requested for the
				// same full number that is later bound.
				final String phone = "+" + activity.getResources().getString(
						activity.getResources().getIdentifier("region_code", 
								"string", activity.getPackageName())) + user;
				
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();
			
				WebAPI.getVerifyCode(phone, new RPC.Callback(){

					@Override
					public void onSuccess(JSONObject result, Header[] headers) {
						dialog.dismiss();
						// Disabling first stops a second code request while the countdown is
						// running.
						changeButton(false);
						final Timer time = new Timer();
						time.schedule(new TimerTask() {	
							// The counter is decremented before display, so the run at 0 ms shows
							// 60 and the run at 60 s shows 0, cancels the timer and re-enables the
							// button.
							int ticker = 61;				
							@Override
							public void run() {
								--ticker;
								// TimerTask runs off the UI thread, so the label is set through
								// runOnUiThread; the posted runnable reads ticker when it runs.
								activity.runOnUiThread(new Runnable() {			
									@Override
									public void run() {
										btnVerify.setText(String.valueOf(ticker));
									}
								});
								if(ticker == 0){
									time.cancel();
									changeButton(true);						
								}									
							}
						}, 0, 1000);
					}

					@Override
					public void onFailure(int code, String errMessage) {
						dialog.dismiss();
						Toast.makeText(activity, errMessage, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});		
				
		Button btnPasswordVisible = (Button) activity.findViewById(
				activity.getResources().getIdentifier("btn_password_visible", "id", 
				activity.getPackageName()));
		
		btnPasswordVisible.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Button button = (Button)arg0;
				if(passwordVisible){
					passwordVisible = false;
					// Switching the input type between password and visible-password variations
					// masks or reveals the text in place.
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					button.setBackgroundResource(activity.getResources().getIdentifier(
							"btn_password_close_2x", "drawable", activity.getPackageName()));
				}else{
					passwordVisible = true;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					button.setBackgroundResource(activity.getResources().getIdentifier(
							"btn_password_open_2x", "drawable", activity.getPackageName()));
				}
			}
		});
		
		Button btn = (Button) activity.findViewById(
				activity.getResources().getIdentifier("btn_ok", "id", 
				activity.getPackageName()));	
		WidgetUtil.setButtonStateChangeListener(btn);
		btn.setOnClickListener(new Button.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				String user = editUser.getText().toString();
				if(user.length() == 0){
					Toast.makeText(activity, activity.getResources().getString(
							activity.getResources().getIdentifier("yofi_no_account", "string", 
							activity.getPackageName())), Toast.LENGTH_LONG).show();
					return;
				}
				
				String verify = editVerify.getText().toString();
				if(verify.length() == 0){
					Toast.makeText(activity, activity.getResources().getString(
							activity.getResources().getIdentifier("yofi_no_verifycode", "string", 
							activity.getPackageName())), Toast.LENGTH_LONG).show();
					return;
				}
				
				// The password is checked only when its row is shown; length must be 6 to 20
				// inclusive, so 5 or 21 characters are rejected.
				if(needPassword){
					String password = editPassword.getText().toString();
					if(password.length() == 0){
						Toast.makeText(activity, activity.getResources().getString(
								activity.getResources().getIdentifier("yofi_no_password", "string", 
								activity.getPackageName())), Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(password.length() < 6 ||  password.length() > 20){
						Toast.makeText(activity,activity.getResources().getString(
								activity.getResources().getIdentifier("yofi_password_length_too_short", 
								"string", activity.getPackageName())),Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				startBindPhone();
			}
		});

		Button btnBack = (Button) activity.findViewById(
				activity.getResources().getIdentifier("btn_back", "id", 
				activity.getPackageName()));

		// The back button is made visible only for SHOW_BACK true; AddicitionAlertView sends
		// false.
		if(showBack){
			btnBack.setVisibility(View.VISIBLE);
		}
		btnBack.setOnClickListener(new Button.OnClickListener() {		
			@Override
			public void onClick(View v) {
				activity.setResult(Constants.FUNC_CODE_BIND_PHONE);
				activity.finish();
			}
		});
	}
	
	/**
	 * Posts its work to the UI thread because the countdown calls it from the Timer thread.
	 * Enabling restores the verify label and gold background; disabling only swaps the background
	 * and leaves the text for the countdown.
	 */
	private void changeButton(final boolean enable){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(enable){
					btnVerify.setText(activity.getResources().getString(
							activity.getResources().getIdentifier("verify_button_text", 
									"string", activity.getPackageName())));
					btnVerify.setBackgroundResource(activity.getResources().getIdentifier(
							"btn_gold3_2x", "drawable", activity.getPackageName()));
				}else{
					btnVerify.setBackgroundResource(activity.getResources().getIdentifier(
							"btn_cancel_2x", "drawable", activity.getPackageName()));
				}
				btnVerify.setEnabled(enable);		
			}
		});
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
	
	private void startBindPhone(){
		// Copied into a final local so the anonymous callback can use it.
		final int curType = type;
		final String phoneLogin = editUser.getText().toString().trim();
		final String phone = "+" + activity.getResources().getString(
				activity.getResources().getIdentifier("region_code", "string", 
						activity.getPackageName())) + phoneLogin;
		// Sent even when the password row is hidden; an empty value makes the success handler save
		// the stored password instead.
		final String password = editPassword.getText().toString().trim();
		final String verify = editVerify.getText().toString().trim();
		final LoadingDialog dialog = new LoadingDialog(activity, "");
		dialog.show();
		LittleApiImp.bindPhone(accessToken, phone, password, verify,
				new RPC.Callback() {

			@Override
			public void onSuccess(JSONObject result, Header[] headers) {
				// Defaults hold when a key is absent: not authed, empty id card, age 18 (which
				// never starts the timer), empty nickname.
				boolean authed = false;
				String idCard = "";
				int age = 18;
				String nickname = "";
				final String loginPass;
				if(0 == password.length()){
					loginPass = UserManager.instance().getPassword();
				}else{
					loginPass = password;
				}
				// A JSONException stops reading at the failing key; values already read are kept
				// and the rest keep their defaults.
				try {
					JSONObject data = result.getJSONObject("data");
					if(data.has("isAuthentication")){
						authed = data.getBoolean("isAuthentication");
					}
					if(data.has("idCard")){
						idCard = data.getString("idCard");
					}
					if(data.has("age")){
						age = data.getInt("age");
					}
					if(data.has("nickname")){
						nickname = data.getString("nickname");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Saved before branching, so each success path leaves UserManager with the phone
				// login, the full prefixed number and the tourist flag cleared.
				UserManager.instance().saveUserInfo(phoneLogin, loginPass, (Constants.LOGIN_TYPE.PHONE.getValue()), nickname);
				UserManager.instance().put(phoneLogin, loginPass);
				UserManager.instance().setPhoneNumber(phone);
				UserManager.instance().setAuthen(authed);// 实名认证
				UserManager.instance().setAge(age);//实名认证用户年龄
				UserManager.instance().setTourist(false);
				YoFiSdkImp.instance().setNickname(nickname);
				Toast.makeText(activity, activity.getResources().getString(
						activity.getResources().getIdentifier("bind_success", "string",
								activity.getPackageName())), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				// Authed with PRETOURIST reports a login to the game; authed otherwise returns the
				// bind-phone result; not authed opens certification.
				if(authed){
					if(curType == Constants.ADDICITION_TYPE.PRETOURIST.getValue()){
						// The timer starts only for a known id card and age under 18: age 16 with
						// an id card starts it, while age 18 or an empty id card stops it.
						if(!idCard.equals("") && (age < 18)){
							UserManager.instance().startTimer(idCard);
						}else{
							UserManager.instance().stopTimer();
						}
						//如果防沉迷后绑定成功已实名，前往登录
						JSONObject res = new JSONObject();
						try {
							// The login result JSON holds code 0, the access token, the authed
							// flag and "ok".
							res.put("code", 0);
							res.put("accessToken", accessToken);
							res.put("authened", authed);
							res.put("msg", "ok");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(res.toString());
						// 显示悬浮按钮
						Activity mainActivity = YoFiSdkImp.instance().getMainActivity();
						// The floating-button request is sent only when the SDK holds a main
						// activity; both of its callbacks ignore the outcome.
						if(mainActivity !=null){
							Intent intent = new Intent();
							Bundle bundle_action = new Bundle();
							bundle_action.putInt("FUNCTION_CODE", 4);
							bundle_action.putString("ACCESS_TOKEN", accessToken);
							bundle_action.putInt("GRAVITY", 7);
							intent.putExtras(bundle_action);
							YoFiSDK.execute(mainActivity, intent, new IFlashCallback() {
								
								@Override
								public void onSuccess(String info) {
									
								}
								
								@Override
								public void onFailed(int error_code) {
									
								}
							});
						}
						// finish is called from a background thread after a 1.5-second sleep; this
						// path sets no result.
						Thread t = new Thread(new Runnable() {	
							@Override
							public void run() {
								try {
									Thread.sleep(1500);
									activity.finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});		
						t.start();
						// Returning skips the bind-phone result and the shared delayed close
						// below, which would otherwise start a second thread.
						return;
					}
					// Authed accounts of any other type return FUNC_CODE_BIND_PHONE to the caller
					// before the delayed close.
					activity.setResult(Constants.FUNC_CODE_BIND_PHONE);
					Thread t = new Thread(new Runnable() {	
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								activity.finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});		
					t.start();
					return;
				}else{
					Intent intent = new Intent();
					Bundle bundle_action = new Bundle();
					bundle_action.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CERTIFICATION);
					// Passes this container's function code on to the certification screen.
					bundle_action.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
					bundle_action.putBoolean("SHOW_BACK", false);
					bundle_action.putBoolean("DIRECT_LOGIN", true);
					bundle_action.putString("ACCESS_TOKEN", accessToken);
					intent.putExtras(bundle_action);
					intent.setClass(activity, ContainerActivity.class);
					activity.startActivity(intent);
				}
				// The certification activity is started before this screen closes 1.5 seconds
				// later, with no result set.
				Thread t = new Thread(new Runnable() {	
					@Override
					public void run() {
						try {
							Thread.sleep(1500);
							activity.finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});		
				t.start();
			}

			@Override
			public void onFailure(int statusCode, String errMessage) {	
				// On failure only the dialog closes and the server message is shown; the inputs
				// stay for another try.
				dialog.dismiss();
				Toast.makeText(activity, errMessage, Toast.LENGTH_SHORT).show();
				
			}
		});
	}

}
