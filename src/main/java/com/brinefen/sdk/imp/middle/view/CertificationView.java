/*
 * Shows a real-name form that takes a name and an ID number, checks them locally, and submits them
 * through LittleApiImp.identify with the access token from the launching bundle. On success, the
 * returned age and an authenticated flag go into the UserManager singleton. directLogin then uses
 * the DIRECT_LOGIN flag and the age to decide whether to raise an addiction alert screen, report
 * login success or failure to the SDK login callback, and start or stop the UserManager timer. The
 * cancel button skips the form and runs the same directLogin path with age 18 and an empty ID. The
 * tips button hides this activity while a policy screen runs, and onResult shows it again.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationView implements IContainerView {

	/**
	 * Kept because click, directLogin and the async identify callbacks run after the constructor
	 * and need it for toasts, results and finish.
	 */
	ContainerActivity containerActivity;
	/**
	 * Bound once in the constructor; click reads and trims both on every submit.
	 */
	EditText editUser, editId;
	
	@SuppressWarnings("deprecation")
	public CertificationView(final ContainerActivity activity, Bundle bundle) {
		YoFiSdkImp.instance().sdkStage(40);
		containerActivity = activity;
		
		int layout_id = activity.getResources().getIdentifier( "certification", "layout", activity.getPackageName() );
		activity.setContentView(layout_id);
		
		boolean isShowBack = bundle.getBoolean("SHOW_BACK");
		final boolean isDirectLogin = bundle.getBoolean("DIRECT_LOGIN");
		
		int edit_id = activity.getResources().getIdentifier( "edit_user", "id", activity.getPackageName() );
		editUser = (EditText) activity.findViewById(edit_id);
		
		edit_id = activity.getResources().getIdentifier( "edit_id", "id", activity.getPackageName() );
		editId = (EditText) activity.findViewById(edit_id);
		
		final String accessToken = bundle.getString("ACCESS_TOKEN");

		// When forced authentication is off, btnOk is hidden and btnSure plus btnCancel are shown
		// further down, so the user can skip identification.
		boolean isForceAuthen = YoFiSdkImp.instance().isForceAuthen();
		
		int btn_id = activity.getResources().getIdentifier( "btn_ok", "id", activity.getPackageName() );
		Button btnOk = (Button) activity.findViewById(btn_id);
		WidgetUtil.setButtonStateChangeListener(btnOk);
		// btnOk and btnSure run the same submit; which one is visible depends on isForceAuthen.
		btnOk.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(accessToken, isDirectLogin);
			}
		});
		
		btn_id = activity.getResources().getIdentifier( "btn_sure", "id", activity.getPackageName() );
		Button btnSure = (Button) activity.findViewById(btn_id);
		WidgetUtil.setButtonStateChangeListener(btnSure);
		btnSure.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(accessToken, isDirectLogin);
			}
		});
		
		btn_id = activity.getResources().getIdentifier( "btn_cancel", "id", activity.getPackageName() );
		Button btnCancel = (Button) activity.findViewById(btn_id);
		WidgetUtil.setButtonStateChangeListener(btnCancel);
		btnCancel.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel skips identification. Age 18 passes both age checks in directLogin, and
				// the empty ID makes the later success callback stop the timer rather than start
				// it.
				directLogin(isDirectLogin, 18, accessToken, "");
			}
		});

		if( !isForceAuthen ) {
			btnOk.setVisibility(View.GONE);
			btnSure.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		}
		
		btn_id = activity.getResources().getIdentifier( "btn_authen_tips", "id", activity.getPackageName() );
		Button btnTips = (Button) activity.findViewById(btn_id);
		WidgetUtil.setButtonStateChangeListener(btnTips);
		btnTips.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_POLICY);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				// The form is hidden instead of finished; onResult makes it visible again when the
				// policy screen returns FUNC_CODE_ADDICTION_POLICY as its result code.
				activity.startActivityForResult(intent, 0);
				activity.setVisible(false);
			}
		});
		
		btn_id = activity.getResources().getIdentifier( "btn_back", "id", activity.getPackageName() );
		Button btnBack = (Button) activity.findViewById(btn_id);
		if( isShowBack ) {
			btnBack.setVisibility(View.VISIBLE);
		}
		WidgetUtil.setButtonStateChangeListener(btnBack);
		btnBack.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves without identifying and returns the same result code as the
				// non-direct branch of directLogin.
				activity.setResult(Constants.FUNC_CODE_CERTIFICATION);
				activity.finish();
			}
		});
	}
	
	/**
	 * Checks run in order: name present, ID present, ID length. The first failure shows a toast
	 * and returns before any request is sent. Only the length of the ID is checked; for example, a
	 * 16-character ID shows identitify_id_length_err, while any 15- or 18-character text passes.
	 */
	private void click(final String accessToken, final boolean isDirectLogin) {
		final String strUser = editUser.getText().toString().trim();
		final String strId = editId.getText().toString().trim();
		
		int string_id = 0;
		
		if (strUser.length() == 0) {
			string_id = containerActivity.getResources().getIdentifier("identitify_name_empty", "string", containerActivity.getPackageName());
			Toast.makeText(containerActivity, containerActivity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (strId.length() == 0) {
			string_id = containerActivity.getResources().getIdentifier("identitify_id_empty", "string", containerActivity.getPackageName());
			Toast.makeText(containerActivity, containerActivity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (strId.length() != 15 && strId.length() != 18) {
			string_id = containerActivity.getResources().getIdentifier("identitify_id_length_err", "string", containerActivity.getPackageName());
			Toast.makeText(containerActivity, containerActivity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Dismissed in both the success and the failure callback.
		final LoadingDialog dialog = new LoadingDialog(containerActivity, "");
		dialog.show();

		LittleApiImp.identify( strUser, strId, accessToken, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				YoFiSdkImp.instance().sdkStage(50);
				dialog.dismiss();
				// Stays 18 when the response data has no age or parsing throws, so such a response
				// is handled as an adult. For example, data {} gives age 18, and directLogin goes
				// straight to login success.
				int age = 18;
				try {
					JSONObject data = res.getJSONObject("data");
					if( data.has("age") ) {
						age = data.getInt("age");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Stored before directLogin, which reads isAuthened and getAge back from
				// UserManager.
				UserManager.instance().setAuthen(true);
				UserManager.instance().setAge(age);
				
				directLogin(isDirectLogin, age, accessToken, strId);
			}
			
			@Override
			public void onFailure(int code, String msg) {
				dialog.dismiss();
				
				int string_id = 0;
				// A 401 identify error shows the local identitify_id_err text; any other code
				// shows the server message.
				if (code == WebResult.IDENTIFY_ERROR_401.code) {
					string_id = containerActivity.getResources().getIdentifier("identitify_id_err", "string", containerActivity.getPackageName());
					Toast.makeText(containerActivity, containerActivity.getResources().getString(string_id), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(containerActivity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * When isDirectLogin is false, it only sets FUNC_CODE_CERTIFICATION as the result and
	 * finishes. Otherwise the age picks the branch: below 8 login fails, 8 to 17 shows an alert
	 * and then succeeds, and 18 or above simply succeeds. For example, age 12 skips the first
	 * block, opens the PAY alert with addiction_alert_11, and then reaches onLoginSuccess.
	 */
	private void directLogin(boolean isDirectLogin, int age, String accessToken, final String idCard) {
		if( isDirectLogin ) {
			int string_id = 0;
			
			// Under 8, it opens the PRELOGIN alert, finishes this screen, reports LOGIN_ERROR_904
			// and resets login processing. The return skips the success report and the setResult
			// at the end.
			if( age < 8 ) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
				b.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
				string_id = containerActivity.getResources().getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName());
				b.putString("CONTENT", containerActivity.getResources().getString(string_id));
				intent.putExtras(b);
				intent.setClass(containerActivity, ContainerActivity.class);
				containerActivity.startActivity(intent);
				containerActivity.finish();
				YoFiSdkImp.instance().getLoginCallback().onLoginFailed(WebResult.LOGIN_ERROR_904.code);
				YoFiSdkImp.instance().resetLoginProcessing();
				return;
			}
			
			// There is no return here, so after starting the alert the flow falls through to the
			// login success report.
			if( age < 18 ) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
				b.putInt("ADDICITION", Constants.ADDICITION_TYPE.PAY.getValue());
				string_id = containerActivity.getResources().getIdentifier("addiction_alert_11", "string", containerActivity.getPackageName());
				b.putString("CONTENT", containerActivity.getResources().getString(string_id));
				intent.putExtras(b);
				intent.setClass(containerActivity, ContainerActivity.class);
				containerActivity.startActivity(intent);
			}
			
			JSONObject obj = new JSONObject();
			// On the cancel path, setAuthen is not called in this class, so this reflects whatever
			// UserManager already holds.
			boolean isAuthen= UserManager.instance().isAuthened();
			try {
				obj.put("code", 0);
				obj.put("accessToken", accessToken);
				obj.put("authened", isAuthen);
				obj.put("msg", "ok");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(obj.toString());
			
			Activity activity = YoFiSdkImp.instance().getMainActivity();
			
			// If no main activity is set, the follow-up execute call is skipped, and the timer is
			// neither started nor stopped.
			if( activity != null ) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", 4);
				bundle.putString("ACCESS_TOKEN", accessToken);
				bundle.putInt("GRAVITY", 7);
				intent.putExtras(bundle);
				
				YoFiSDK.execute(activity, intent, new IFlashCallback() {
					
					@Override
					public void onSuccess(String info) {
						// The timer starts only for an authenticated user with a non-empty ID who
						// is under 18; every other case stops it. For example, the cancel path
						// passes an empty ID, so this always calls stopTimer.
						if( UserManager.instance().isAuthened() && !idCard.equals("") && UserManager.instance().getAge() < 18) {
							UserManager.instance().startTimer(idCard);
						} else {
							UserManager.instance().stopTimer();
						}
					}
					
					@Override
					public void onFailed(int code) {}
				});
			}
			
			// Set before the shared finish below, so the caller receives the finish code.
			containerActivity.setResult(Constants.FUNC_CODE_CERTIFICATION_FINISH);
		} else {
			containerActivity.setResult(Constants.FUNC_CODE_CERTIFICATION);
		}
		
		containerActivity.finish();
	}
	
	@Override
	public void onResume() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Pairs with the tips button, which hid this activity before opening the policy screen.
		if( resultCode == Constants.FUNC_CODE_ADDICTION_POLICY ) {
			containerActivity.setVisible(true);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestory() {
		
	}

}
