/*
 * Password-change form. On OK it checks the three fields in a fixed order and shows the first
 * failure as a toast. If every check passes, it shows a LoadingDialog and calls
 * LittleApiImp.modifyPassword with the bundle's ACCESS_TOKEN. On success it saves the new password
 * in UserManager, sets result FUNC_CODE_MODIFY_PASSWORD and finishes the host 1500 ms later; on
 * failure it shows the returned message. Back sets the same result code, which FloatView.onResult
 * uses to show its host again.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.widget.WidgetUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyPasswordView implements IContainerView {

	public ModifyPasswordView(final ContainerActivity activity, final Bundle bundle) {

		activity.setContentView(activity.getResources().getIdentifier("modify_password", "layout", activity.getPackageName()));
		final EditText editOldPass = (EditText)activity.findViewById(activity.getResources().getIdentifier("edit_old_pass", "id", activity.getPackageName()));
		final EditText editNewPass = (EditText)activity.findViewById(activity.getResources().getIdentifier("edit_new_pass", "id", activity.getPackageName()));
		final EditText editReNewPass = (EditText)activity.findViewById(activity.getResources().getIdentifier("edit_renew_pass", "id", activity.getPackageName()));
		
		Button btnOk = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each click from the bundle captured at construction. It is null if the
				// launcher sent no token.
				String accessToken = bundle.getString("ACCESS_TOKEN");
				// All three fields are trimmed, so spaces-only input counts as empty and edge
				// spaces never become part of a password.
				final String oldPass = editOldPass.getText().toString().trim();
				final String newPass = editNewPass.getText().toString().trim();
				String reNewPass = editReNewPass.getText().toString().trim();
				
				// Checks stop at the first failure, so empty old and new fields report only the
				// old one.
				if (oldPass.length() == 0) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("old_password_empty", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return ;
				}
				// Compared locally with the stored password before any network call. A mismatch
				// never reaches the server.
				if (!oldPass.equals(UserManager.instance().getPassword())) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("old_password_error", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return ;				
				}
				if (newPass.length() == 0) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("new_password_empty", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return ;
				}
				// Bounds are inclusive after trimming: 5 characters is rejected, while 6 and 20
				// pass. Too-long input gets the same message as too-short.
				if (newPass.length() < 6 || newPass.length() > 20) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return ;
				}
				// The new password must differ from the old one.
				if (oldPass.equals(newPass)) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("new_password_equal_old_password", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return ;
				}
				// The confirmation must equal the new password exactly, after trimming.
				if (!reNewPass.equals(newPass)) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("renew_password_not_equal_new_password", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return ;				
				}
				
				// Dismissed in both callbacks, so it never outlives the request.
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();
				LittleApiImp.modifyPassword(accessToken, oldPass, newPass, new RPC.Callback() {

					@Override
					public void onSuccess(JSONObject res, Header[] headers) {
						dialog.dismiss();
						// Saved only after the server accepts the change, so a later local check
						// at the old-password step compares against the new value.
						UserManager.instance().saveUserPassword(newPass);
						activity.setResult(Constants.FUNC_CODE_MODIFY_PASSWORD);
						Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
						// The background thread waits 1500 ms before finishing, so the toast
						// appears while the screen is still open.
						new Thread(new Runnable() {
							@Override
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
					public void onFailure(int errorCode, String message) {
						dialog.dismiss();
						// The form stays open with its input so the user can retry.
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		Button btnBack = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// Back sends the same code as a successful change, so the caller cannot tell from
				// the code alone whether the password changed.
				activity.setResult(Constants.FUNC_CODE_MODIFY_PASSWORD);
				activity.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}
	
	public boolean onBackPressed() {
		return false;
	}
	
	public void onDestory() {
		
	}
}
