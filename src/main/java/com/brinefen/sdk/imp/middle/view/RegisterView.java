/*
 * Runs a phone-number registration screen hosted in a ContainerActivity. The constructor inflates
 * the layout and looks up every widget and resource by name through getIdentifier, then wires the
 * click listeners. The verify button checks the number, requests a code and locks itself behind a
 * countdown kept by a background Timer. The register button repeats the number check, adds code
 * and password checks, then calls startRegister. On success, startRegister copies the server's
 * user data into the UserManager and YoFiSdkImp singletons, opens the certification screen and
 * finishes this one. The listeners share the edit fields, btnVerify and the two toggle flags, all
 * set in the constructor.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state beyond the widgets and flags below, so each listener reads the fields' current
 * text at click time rather than a cached copy.
 */
public class RegisterView implements IContainerView {

    private ContainerActivity activity;
    private EditText editUser;
    private EditText editPassword;
    private EditText editVerify;
    private Button btnVerify;
    /**
     * Tracks which input type editPassword was last given; it starts true, so the first tap on the
     * eye button switches the field to hidden.
     */
    private boolean passwordVisible;
    /**
     * Mirrors the agreement checkbox; it starts true, so the register button starts enabled, and
     * it changes only in the btnCheck listener.
     */
    private boolean isChecked;

    public RegisterView(final ContainerActivity activity, Bundle param) {
        this.activity = activity;
        isChecked = true;
        passwordVisible = true;
        // Resources are resolved by name at run time, so renaming a layout, id, string or drawable
        // breaks this view when it runs, not when it compiles.
        activity.setContentView(activity.getResources().getIdentifier("yofi_register_land", "layout", activity.getPackageName()));

        editUser = ((EditText) activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName())));
        editVerify = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_verify", "id", activity.getPackageName()));
        editPassword = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));

        //获取验证码
        btnVerify = ((Button) activity.findViewById(activity.getResources().getIdentifier("btn_verify", "id", activity.getPackageName())));
        WidgetUtil.setButtonStateChangeListener(btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                String username = editUser.getText().toString().trim();

                // Length is taken after trim, so spaces alone count as empty, and any length other
                // than 11 is rejected, for example 10 or 12 characters.
                if(username.length() == 0) {
                    Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
                    return;
                } else if(username.length() != 11) {
                    Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Prefixes "+" and the region_code string to the local number, for example region
                // code 44 and 12345678901 give +4412345678901.
                String phone = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;

                final LoadingDialog dialog = new LoadingDialog(activity, "");
                dialog.show();
                WebAPI.getVerifyCode(phone, new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        dialog.dismiss();
                        // Disables the button before the countdown starts, so a second tap cannot
                        // request another code while the timer runs.
                        changeButton(false);
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            // Starts at 61 because the first run fires at once and decrements
                            // first: it shows 60, then 59 each second, and reaches 0 about sixty
                            // seconds later.
                            int count = 61;
                            @Override
                            public void run() {
                                count--;
                                // TimerTask.run executes on the Timer's own thread, so the text
                                // update is posted to the UI thread; the runnable reads count when
                                // it runs, not when it is posted.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnVerify.setText(String.valueOf(count));
                                    }
                                });
                                // On the tick that reaches 0, the timer is cancelled and
                                // changeButton posts a runnable after the one that set "0", so the
                                // normal label replaces the zero.
                                if(count == 0) {
                                    timer.cancel();
                                    changeButton(true);
                                }
                            }
                        }, 0, 1000);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Dismisses the dialog before showing errMsg, so a failed request leaves
                        // the button enabled and the user can try again at once.
                        dialog.dismiss();
                        Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        //密码是否可见
        final Button btnPasswordShow = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_password_visible", "id", activity.getPackageName()));
        btnPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the password and visible-password variations and swaps
                // the eye drawable to match; the field keeps TYPE_CLASS_TEXT either way.
                if(passwordVisible) {
                    passwordVisible = false;
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName()));
                } else {
                    passwordVisible = true;
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName()));
                }
            }
        });

        final Button btnRegister = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_register", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The password is read here without trim, so the length check counts any leading
                // or trailing spaces.
                String username = editUser.getText().toString().trim();
                String password = editPassword.getText().toString();
                String verifycode = editVerify.getText().toString();

                // Checks run in a fixed order (number, then code, then password), and only the
                // first failure is shown as a toast before returning.
                if(username.length() == 0) {
                    Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
                    return;
                } else if(username.length() != 11) {
                    Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only emptiness is checked for the code; its format is left to the server.
                if(verifycode.length() == 0) {
                    Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_verifycode", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(password.length() == 0) {
                    Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
                    return;
                } else if(password.length() < 6 || password.length() > 20) {
                    Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
                    return;
                }

                startRegister();

            }
        });

        final ImageView imgCheck = (ImageView) activity.findViewById(activity.getResources().getIdentifier("img_check", "id", activity.getPackageName()));
        Button btnCheck = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_check", "id", activity.getPackageName()));
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking both hides the tick and disables btnRegister, so startRegister cannot
                // be reached until the box is checked again.
                if(isChecked) {
                    isChecked = false;
                    imgCheck.setVisibility(View.GONE);
                    btnRegister.setEnabled(false);
                    btnRegister.setBackgroundResource(activity.getResources().getIdentifier("btn_cancel2_2x", "drawable", activity.getPackageName()));
                } else {
                    isChecked = true;
                    imgCheck.setVisibility(View.VISIBLE);
                    btnRegister.setEnabled(true);
                    btnRegister.setBackgroundResource(activity.getResources().getIdentifier("btn_blue2_2x", "drawable", activity.getPackageName()));
                }
            }
        });

        Button btnProfile = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_profile", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new ContainerActivity on top of this one with the protocol function code
                // and the user profile type; this screen stays in the back stack.
                Intent intent = new Intent();
                Bundle param = new Bundle();
                param.putInt("FUNCTION_CODE", Constants.FUNC_CODE_PROTOCOL);
                param.putInt("PROFILE", Constants.PROFILE_TYPE.USER.getValue());
                intent.putExtras(param);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                // Passing 0 for both animations makes the new screen appear without a transition.
                activity.overridePendingTransition(0, 0);
            }
        });

        Button btnPrivateProfile = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_private_profile", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPrivateProfile);
        btnPrivateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the user profile button except for the PROFILE value, which selects the
                // private profile.
                Intent intent = new Intent();
                Bundle param = new Bundle();
                param.putInt("FUNCTION_CODE", Constants.FUNC_CODE_PROTOCOL);
                param.putInt("PROFILE", Constants.PROFILE_TYPE.PRIVATE.getValue());
                intent.putExtras(param);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });


        //后退
        Button btnBack = ((Button) activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName())));
        btnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Sets the register-close result before finishing, so the activity that started
                // this one can tell a cancel from the FUNC_CODE_REGISTER result that startRegister
                // sets.
                activity.setResult(Constants.FUNC_CODE_REGISTER_CLOSE);
                activity.finish();
            }
        });
    }

    /**
     * Posts to the UI thread because it is called both from a network callback and from the Timer
     * thread; enabling restores the label and gold background, while disabling changes only the
     * background and leaves the countdown text alone.
     */
    private void changeButton(final boolean enabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enabled) {
                    btnVerify.setText(activity.getResources().getString(activity.getResources().getIdentifier("verify_button_text", "string", activity.getPackageName())));
                    btnVerify.setBackgroundResource(activity.getResources().getIdentifier("btn_gold3_2x", "drawable", activity.getPackageName()));
                } else {
                    btnVerify.setBackgroundResource(activity.getResources().getIdentifier("btn_cancel_2x", "drawable", activity.getPackageName()));
                }
                btnVerify.setEnabled(enabled);
            }
        });
    }

    /**
     * 注册请求
     */
    private void startRegister() {
        // Re-reads the fields rather than taking them from the click handler, so the values sent
        // are whatever the widgets hold when this runs.
        final String username = editUser.getText().toString().trim();
        // Builds the phone number in the same way as the verify-code request, so the code is
        // checked against the same number.
        String phone = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;
        // Unlike the validation step, the password is trimmed here, and this trimmed value is both
        // sent and saved.
        final String password = editPassword.getText().toString().trim();
        //验证码
        String verifycode = editVerify.getText().toString().trim();
        String appVersion = CommonUtils.instance().getAppVersionName(activity);

        final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(activity.getResources().getIdentifier("start_to_register", "string", activity.getPackageName())));
        dialog.show();
        // The loading dialog stays up until one of the two callbacks dismisses it.
        LittleApiImp.register(phone, password, verifycode, appVersion, new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject result, Header[] headers) {
                YoFiSdkImp.instance().sdkStage(20);
                // These defaults survive for any key the response lacks: an empty nickname, token
                // and phone, not authenticated, and age 18.
                String nick = "";
                String accessToken = "";
                boolean isAuthen = false;
                String phoneNumber = "";
                int age = 18;
                try {
                    // A missing data object or a wrongly typed field throws JSONException, which
                    // ends parsing at that point; fields already read keep their values, and the
                    // later ones keep their defaults.
                    JSONObject data = result.getJSONObject("data");

                    if (data.has("accessToken")) {
                        accessToken = data.getString("accessToken");
                    }

                    if (data.has("nickname")) {
                        nick = data.getString("nickname");
                    }

                    if(data.has("isAuthentication")) {
                        isAuthen = data.getBoolean("isAuthentication");
                    }

                    if (data.has("phone")) {
                        phoneNumber = data.getString("phone");
                    }

                    if (data.has("age")) {
                        age = data.getInt("age");
                    }

                    // Adds each holiday number to UserManager one at a time, so any holidays
                    // parsed before an exception are kept.
                    if (data.has("holidays")) {
                        JSONArray holidays = data.getJSONArray("holidays");
                        for (int i=0; i<holidays.length(); i++) {
                            int holiday = holidays.getInt(i);
                            UserManager.instance().addHoliday(holiday);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the account is saved with the typed username
                // and password plus whatever fields were parsed.
                UserManager.instance().setTourist(false);
                UserManager.instance().saveUserInfo(username, password, Constants.LOGIN_TYPE.PHONE.getValue(), nick);
                // Stores the username and password pair in addition to saveUserInfo, which also
                // records the phone login type and the nickname.
                UserManager.instance().put(username, password);
                UserManager.instance().setAuthen(isAuthen);
                UserManager.instance().setAge(age);
                UserManager.instance().setPhoneNumber(phoneNumber);
                YoFiSdkImp.instance().setNickname(nick);
                YoFiSdkImp.instance().setAccessToken(accessToken);

                // Dismisses the dialog only after all user state is saved.
                dialog.dismiss();
                Intent intent = new Intent();
                Bundle param = new Bundle();
                // Opens certification next, passing this screen's function code as the previous
                // one, hiding the back button, asking for direct login and handing over the token,
                // which may be empty.
                param.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CERTIFICATION);
                param.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                param.putBoolean("SHOW_BACK", false);
                param.putBoolean("DIRECT_LOGIN", true);
                param.putString("ACCESS_TOKEN", accessToken);
                intent.putExtras(param);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                // Sets FUNC_CODE_REGISTER as the result and finishes, so the caller sees a
                // completed registration while the certification screen takes this screen's place.
                activity.setResult(Constants.FUNC_CODE_REGISTER);
                activity.finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // On failure no user state is changed; only the server's message is shown.
                dialog.dismiss();
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing on resume, so a countdown started earlier keeps running on its Timer.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns false, so this view handles no key itself.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, so this view never consumes the back press itself.
        return false;
    }

    @Override
    public void onDestory() {

    }
}
