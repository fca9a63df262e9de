/*
 * Drives the SDK's login screen inside a ContainerActivity. The constructor resolves the layout
 * and views by resource name and wires the buttons. It then either shows the form or, when a saved
 * login type is found, hands off at once to a child ContainerActivity opened with
 * FUNC_CODE_LOGING. Phone, tourist, WeChat, QQ and Weibo logins each send a request through
 * LittleApiImp, parse the same JSON reply shape, and end in loginSuccess or loginFail.
 * loginSuccess applies age and online-time checks that can divert to certification or
 * addiction-alert screens before it reports success to the SDK login callback and finishes the
 * activity. Child-screen results and QQ and Weibo SDK results come back through onResult, while
 * WeChat codes arrive as local broadcasts.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.UserInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IContainerView, so the hosting ContainerActivity forwards activity results, key
 * presses and lifecycle calls here. The instance keeps references to that activity's views for its
 * whole life.
 */
public class LoginView implements IContainerView { 
	
	/**
	 * Host activity; every resource lookup, dialog, toast and child-screen launch goes through it.
	 */
	private ContainerActivity containerActivity;
	/**
	 * Root of the login form. It starts hidden and is made visible whenever the user must act: no
	 * saved login, a failed login, or a return from a child screen.
	 */
	private RelativeLayout mainLayout;
	private EditText txtUserName, txtPassword;
	/**
	 * Whether the password field currently shows plain text; flipped by the eye button.
	 */
	private boolean passwordVisible = false;
	private ListView mListView;
	private Button mDropButton;
	/**
	 * isExpand is true while the saved-account list is shown. fromRoate and toRoate hold the next
	 * arrow rotation: 0 to 180 while collapsed and 180 to 0 while expanded. They are swapped at
	 * the end of each animation.
	 */
	private boolean isExpand;
	private float fromRoate, toRoate;
	private RotateAnimation animation;
	/**
	 * QQ SDK handle and the listener for its login result. onResult also uses the listener to
	 * route activity results back into the QQ SDK.
	 */
	private Tencent mTencent;
	private BaseUiListener mUiListener;
	/**
	 * Created anew on each Weibo button press. It stays null until the first press, which is why
	 * onResult checks it before forwarding results.
	 */
	private SsoHandler mSsoHandler;
	
	/**
	 * WeChat authorization codes already handled, so a code that is broadcast more than once
	 * triggers only one wechatLogin call.
	 */
	private Set<String> codeSet = new HashSet<String>();
	/**
	 * Registered in the constructor and unregistered in onDestory; the two calls must stay paired.
	 */
	WeChatBroadcastReceiver receiver;
	
	/**
	 * Builds the whole screen. Views are looked up only after setContentView, and the auto-login
	 * decision at the end reads the username and password fields filled in earlier, so the order
	 * of steps matters.
	 */
	public LoginView(final ContainerActivity activity, final Bundle bundle){
		containerActivity = activity;
		isExpand = false;
		fromRoate = 0.0f;
		toRoate = 180.0f;
		// Layouts, ids, strings and drawables are all resolved by name through getIdentifier, so
		// the host app must ship resources with these exact names. A missing name yields id 0.
		int rid = activity.getResources().getIdentifier("yofi_login_main_port", "layout", activity.getPackageName());
		activity.setContentView(rid);
		
		// Listens for local broadcasts with action WECHAT_BROADCAST, which carry the WeChat
		// authorization code back to this screen.
		receiver = new WeChatBroadcastReceiver();
        IntentFilter fileter = new IntentFilter();
        fileter.addAction("WECHAT_BROADCAST");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, fileter);
		
		// The QQ app id comes from the SDK instance. The Tencent object is created with the
		// application context rather than the activity.
		String appId = YoFiSdkImp.instance().getQQAppId();
		mTencent = Tencent.createInstance(appId, containerActivity.getApplicationContext());
		mUiListener = new BaseUiListener();
		
		rid = activity.getResources().getIdentifier("layout_main", "id", activity.getPackageName());
		mainLayout = (RelativeLayout) activity.findViewById(rid);
		// Keeps the form hidden until the end of the constructor decides whether an automatic
		// login will be handed off.
		mainLayout.setVisibility(View.GONE);
		
		rid = activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName());
		txtUserName = (EditText) activity.findViewById(rid);
		
		rid = activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName());
		txtPassword = (EditText) activity.findViewById(rid);
		// Prefilled with the default saved user and its password. For the PHONE login type, these
		// values decide whether auto-login runs below.
		txtUserName.setText(UserManager.instance().getDefaultUser());
		txtPassword.setText(UserManager.instance().getPassword());
		// Focusing the password field collapses the account list if it is open. buttonAnimation
		// toggles the list, so it is called only when isExpand is true.
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {				
					if(isExpand) {
						buttonAnimation();
					}
				}
			}
		});
		
		rid = activity.getResources().getIdentifier("lv_default", "id", activity.getPackageName());
		mListView = (ListView) activity.findViewById(rid);
		
		// The same list object backs both the adapter and the click handler, so a row position
		// maps straight to an entry. It is read once and is not reloaded while the screen lives.
		final List<UserInfo> userInfoList = UserManager.instance().getUserInfoList();
		AccountBaseAdapter adapter = new AccountBaseAdapter(activity, userInfoList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Picking an account copies its stored credentials into the form, then collapses
				// the list with the same toggle animation.
				UserInfo userInfo = userInfoList.get(position);
				txtUserName.setText(userInfo.getUsername());
				txtPassword.setText(userInfo.getPassword());
				buttonAnimation();
			}
		});
		
		rid = activity.getResources().getIdentifier("btn_dropdown", "id", activity.getPackageName());
		mDropButton = (Button) activity.findViewById(rid);
		// The arrow button toggles the account list open or closed.
		mDropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonAnimation();
			}
		});
		
		rid = activity.getResources().getIdentifier("btn_password_visible", "id", activity.getPackageName());
		final Button btnPasswordShow = (Button) activity.findViewById(rid);
		// Switches between the password and visible-password input variations to mask or unmask
		// the field, and sets the matching drawable as the button background.
		btnPasswordShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int rid;
				if(passwordVisible) {
					passwordVisible = false;
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					rid = activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName());
					btnPasswordShow.setBackgroundResource(rid);
				} else {
					passwordVisible = true;
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					rid = activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName());
					btnPasswordShow.setBackgroundResource(rid);
				}
			}
		});	
		
		rid = activity.getResources().getIdentifier("btn_login", "id", activity.getPackageName());
		Button btnLogin = (Button) activity.findViewById(rid);
		WidgetUtil.setButtonStateChangeListener(btnLogin);
		// Validates locally first. An empty username shows yofi_no_account, an empty password
		// shows yofi_no_password, and startLogin runs only when both are non-empty. The check uses
		// the untrimmed text, while startLogin trims the username.
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = txtUserName.getText().toString();
				String password = txtPassword.getText().toString();
			
				if(username.length() == 0) {
					int rid;
					rid = activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(rid), Toast.LENGTH_SHORT).show();
					
				} else if (password.length() == 0) {
					int rid;
					rid = activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName());
					Toast.makeText(activity, activity.getResources().getString(rid), Toast.LENGTH_SHORT).show();
				} else {
					startLogin();
				}
			}
		});
		
		rid = activity.getResources().getIdentifier("btn_visitor_login", "id", activity.getPackageName());
		Button btnVisitorLogin = (Button) activity.findViewById(rid);
		WidgetUtil.setButtonStateChangeListener(btnVisitorLogin);
		// Tourist login runs only from onSingleClick; onFastClick is left empty, so those clicks
		// do nothing.
		btnVisitorLogin.setOnClickListener(new CustomClickListener() {
			@Override
			protected void onSingleClick() {
				touristLogin();
			}
			
			@Override
			protected void onFastClick() {
				
			}
		});
		
		rid = activity.getResources().getIdentifier("btn_register", "id", activity.getPackageName());
		Button btnRegister = (Button) activity.findViewById(rid);
		WidgetUtil.setButtonStateChangeListener(btnRegister);
		// Opens registration in a child ContainerActivity with request code 0 and hides this
		// activity. onResult either shows it again or finishes it, depending on the returned
		// result code.
		btnRegister.setOnClickListener(new CustomClickListener() {
			@Override
			protected void onSingleClick() {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_REGISTER);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 0);
				activity.setVisible(false);
			}
			
			@Override
			protected void onFastClick() {
				
			}
		});
        
        
		rid = activity.getResources().getIdentifier("btn_forget", "id", activity.getPackageName());
		Button btnForget = (Button) activity.findViewById(rid);
		WidgetUtil.setButtonStateChangeListener(btnForget);
		// Opens the change-password flow with request code 6 and hides this activity, the same way
		// registration does.
		btnForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CHANGE_PASSWORD);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 6);
				activity.setVisible(false);
			}
		});
		
		rid = activity.getResources().getIdentifier("btn_wechat", "id", activity.getPackageName());
		Button btnWechat = (Button) activity.findViewById(rid);
		WidgetUtil.setButtonStateChangeListener(btnWechat);
		// Sends a WeChat auth request with scope snsapi_userinfo. The resulting code comes back
		// later as a WECHAT_BROADCAST intent, which WeChatBroadcastReceiver handles.
		btnWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				YoFiSdkImp.instance().wxApi.sendReq(req);
			}
		});
		
		rid = activity.getResources().getIdentifier("btn_weibo", "id", activity.getPackageName());
		Button btnWeibo = (Button)activity.findViewById(rid);
		WidgetUtil.setButtonStateChangeListener(btnWeibo);
		btnWeibo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mSsoHandler = new SsoHandler(activity);
				mSsoHandler.authorize(new WeiboAuthListener());
			}
		});
		
		// Weibo authorization starts on single clicks. Its result reaches WeiboAuthListener once
		// onResult forwards the activity result to mSsoHandler.
		btnWeibo.setOnClickListener(new CustomClickListener() {
			@Override
			protected void onSingleClick() {
				mSsoHandler = new SsoHandler(activity);
				mSsoHandler.authorize(new WeiboAuthListener());
			}
			
			@Override
			protected void onFastClick() {
				
			}
		});

		rid = activity.getResources().getIdentifier("btn_qq", "id", activity.getPackageName());
		Button btnQQ = (Button)activity.findViewById(rid);
		WidgetUtil.setButtonStateChangeListener(btnQQ);
		// QQ login starts only when the Tencent instance has no valid session; otherwise the press
		// does nothing. Success is delivered to BaseUiListener through the
		// Tencent.onActivityResultData call in onResult.
		btnQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!mTencent.isSessionValid()) {
					mTencent.login(activity, "get_simple_userinfo", mUiListener);
		        }
			}
		});
		
		// Auto-login decision. A value of -1 shows the form at once. TOURIST, WECHAT, QQ and WEIBO
		// hand off straight to the logining screen. PHONE hands off only if a username or a
		// password was prefilled. Any other value shows the form.
		int lt = UserManager.instance().getLoginType();
		if(lt == -1) {
			mainLayout.setVisibility(View.VISIBLE);
			return;
		} 
			
		if(lt == Constants.LOGIN_TYPE.TOURIST.getValue()) { 
			startLogingActivity(lt);
			
		} else if(lt == Constants.LOGIN_TYPE.WECHAT.getValue()) { 
			startLogingActivity(lt);
			
		} else if(lt == Constants.LOGIN_TYPE.QQ.getValue()) { 
			startLogingActivity(lt);
			
		} else if(lt == Constants.LOGIN_TYPE.WEIBO.getValue()) { 
			startLogingActivity(lt);
			
		} else if(lt == Constants.LOGIN_TYPE.PHONE.getValue()) {
			String phone = txtUserName.getText().toString(); 
			String pwd = txtPassword.getText().toString(); 
			
			if(phone.length() == 0 && pwd.length() == 0) {
				mainLayout.setVisibility(View.VISIBLE);
				
			} else {
				startLogingActivity(lt);
			}
		} else {
			mainLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rotates the dropdown arrow from fromRoate to toRoate around its centre over 200 ms and keeps
	 * the end pose. List visibility, isExpand and the angles change only in onAnimationEnd, so the
	 * state switches after the animation finishes, not when it starts.
	 */
	private void buttonAnimation(){
		animation = new RotateAnimation(fromRoate, toRoate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The list is disabled while the arrow rotates, so taps cannot reach it in the
				// middle of a toggle.
				mListView.setEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Example: while collapsed the arrow runs 0 to 180. At the end isExpand becomes
				// true and the list shows, and the next call runs 180 to 0 to collapse it again.
				if(isExpand) {
					isExpand = false;
					mListView.setVisibility(View.GONE);
					mListView.setEnabled(false);
					fromRoate = 0;
					toRoate = 180;
				} else {
					isExpand = true;
					mListView.setVisibility(View.VISIBLE);
					mListView.setEnabled(true);
					fromRoate = 180;
					toRoate = 0;
				}
			}
		});
		mDropButton.startAnimation(animation);
	}
	
	/**
	 * Opens the logining screen with request code 18 and passes the login type. When that screen
	 * returns FUNC_CODE_LOGING_NOTCANCEL, onResult reads the type back from the returned data and
	 * re-runs that login; FUNC_CODE_LOGING shows the form instead. This activity is not hidden
	 * here.
	 */
	private void startLogingActivity(int lt) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_LOGING);
		bundle.putInt("LOGIN_TYPE", lt);
		intent.putExtras(bundle);
		intent.setClass(containerActivity, ContainerActivity.class);
		containerActivity.startActivityForResult(intent, 18);
	}
	
	/**
	 * Phone login. The request sends the trimmed username prefixed with '+' and the region_code
	 * string. The typed username and password are what get saved locally.
	 */
	private void startLogin() {
		String username = txtUserName.getText().toString().trim();
		int rid = containerActivity.getResources().getIdentifier("region_code", "string", containerActivity.getPackageName());
		// Example: with region_code "1" and username " 5551234 ", realname becomes "+15551234".
		final String realname = "+" + containerActivity.getResources().getString(rid) + username;
		
		String password = txtPassword.getText().toString();
		
		final String user = username;
		final String pass = password;
		
		final String version = CommonUtils.instance().getAppVersionName(containerActivity);
		rid = containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName());
		String msg = containerActivity.getResources().getString(rid);
		final LoadingDialog dialog = new LoadingDialog(containerActivity, msg);
		dialog.show();
		
		// The callback passes itself back into phoneLogin when it retries, so its count field
		// persists across attempts.
		LittleApiImp.phoneLogin(realname, password, version, new RPC.Callback() {
			// Retry counter. The first three failures (count 0, 1, 2) each resend; the fourth
			// failure, with count 3, calls loginFail. At most four requests are sent.
			private int count = 0;
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// Dismissed before parsing, so the dialog closes on any reply that reaches
				// onSuccess, whatever its code.
				dialog.dismiss();
	
				// Defaults stand in for fields the server omits: age 18, empty strings, userType 0
				// and isForceAuthentication 0.
				String nickname = "";
				boolean authen = false;
				String phone = "";
				String idCard = "";
				int age = 18;
				int code = 0;
				String token = "";
				String msg = "";
				int userType = 0;
				int isForceAuthentication = 0;
				
				try {
					// code and msg are read before data. If data is missing, parsing stops there,
					// but code and msg keep the values already read.
					code = res.getInt("code"); 
					msg = res.getString("msg");
					
					JSONObject data = res.getJSONObject("data");
					if(data.has("nickname")) {
						nickname =  data.getString("nickname");
					}
					if(data.has("isAuthentication")) {
						authen =  data.getBoolean("isAuthentication");
					}
					if(data.has("phone")) {
						phone =  data.getString("phone");
					}
					if(data.has("idCard")) {
						idCard =  data.getString("idCard");
					}
					if(data.has("age")) {
						age =  data.getInt("age");
					}  
					if(data.has("accessToken")) {
						token =  data.getString("accessToken");
					}
					
					// Each entry of holidays is added to UserManager in order. A non-integer entry
					// throws JSONException and stops the rest of the parsing.
					if(data.has("holidays")) {
						JSONArray jsonArray = data.getJSONArray("holidays");
						for(int i = 0; i < jsonArray.length(); i++){
							int holiday =  jsonArray.getInt(i);
							UserManager.instance().addHoliday(holiday);
						}
					}
					
					if(data.has("userType")) {
						userType =  data.getInt("userType");
					}
					if(data.has("isForceAuthentication")) {
						isForceAuthentication =  data.getInt("isForceAuthentication");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// On code 0, the typed username (without the region prefix) and password are
				// stored through saveUserInfo with type PHONE and through put. Then loginSuccess
				// runs with tourist false. Any other code goes to loginFail with the server
				// message.
				if(code == 0) {
					UserManager.instance().saveUserInfo(user, pass, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
					UserManager.instance().put(user, pass);
					
					loginSuccess(token, nickname, authen, age, phone, idCard, false, userType, isForceAuthentication);
				} else {
					loginFail(code, msg);
				}
			}
			
			@Override
			public void onFailure(int code, String response) {
				// The dialog stays up across retries and is dismissed only when the callback gives
				// up.
				if(count > 2) {
					dialog.dismiss();
					loginFail(code, response);
				} else {
					count ++;
					LittleApiImp.phoneLogin(realname, pass, version, this);
				}
			}
		});
	}
	
	/**
	 * Tourist login sends the stored tourist credentials. The reply may carry a loginName and
	 * password for the tourist account.
	 */
	private void touristLogin(){
		String version = CommonUtils.instance().getAppVersionName(containerActivity);
		int rid = containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName());
		String msg = containerActivity.getResources().getString(rid);
		final LoadingDialog dialog = new LoadingDialog(containerActivity, msg);
		dialog.show();
		
		LittleApiImp.touristLogin(UserManager.instance().getTouristUser(), 
				UserManager.instance().getTouristPassword(), version, 
				new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				dialog.dismiss();
					
				String username = "";
				String password = "";
				
				String nickname = "";
				boolean authen = false;
				String phone = "";
				String idCard = "";
				int age = 18;
				int code = 0;
				int isForceAuthentication = 0;
				String token = "";
				String msg = "";
				int userType = 0;
				
				try {
					code = res.getInt("code"); 
					msg = res.getString("msg");
					
					JSONObject data = res.getJSONObject("data");
					if(data.has("nickname")) {
						nickname =  data.getString("nickname");
					}
					if(data.has("isAuthentication")) {
						authen =  data.getBoolean("isAuthentication");
					}
					if(data.has("phone")) {
						phone =  data.getString("phone");
					}
					if(data.has("loginName")) {
						username =  data.getString("loginName");
					}
					if(data.has("password")) {
						password =  data.getString("password");
					}
					if(data.has("idCard")) {
						idCard =  data.getString("idCard");
					}
					if(data.has("age")) {
						age =  data.getInt("age");
					}
					if(data.has("accessToken")) {
						token =  data.getString("accessToken");
					} 
					if(data.has("holidays")) {
						JSONArray jsonArray = data.getJSONArray("holidays");
						for(int i = 0; i < jsonArray.length(); i++){
							int holiday =  jsonArray.getInt(i);
							UserManager.instance().addHoliday(holiday);
						}
					}
					if(data.has("userType")) {
						userType =  data.getInt("userType");
					}
					if(data.has("isForceAuthentication")) {
						isForceAuthentication =  data.getInt("isForceAuthentication");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Tourist info is saved whatever the reply code. The returned credentials are used
				// when both are non-empty; otherwise the no-argument saveTouristInfo runs.
				if(username.equals("") || password.equals("")) {
					UserManager.instance().saveTouristInfo();
				} else {
					UserManager.instance().saveTouristInfo(username, password, nickname);
				}
				
				// Passes tourist true. That skips the certification screen in loginSuccess and
				// allows the tourist online-time check.
				if(code == 0) { 
					loginSuccess(token, nickname, authen, age, phone, idCard, true, userType, isForceAuthentication);
				} else {
					loginFail(code, msg);
				}
			}
			
			// Unlike phone login, the tourist, WeChat, QQ and Weibo failure callbacks report
			// loginFail at once, without retrying.
			@Override
			public void onFailure(int code, String response) {
				dialog.dismiss();
				loginFail(code, response);
			}
		});
	}

	/**
	 * The cast needs context to be an Activity; the broadcast receiver passes containerActivity.
	 * code is the WeChat authorization code.
	 */
	private void wechatLogin(Context context, final String code){
		Activity activity = (Activity) context;
		
		String version = CommonUtils.instance().getAppVersionName(containerActivity);
		int rid = containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName());
		String msg = activity.getResources().getString(rid);
		final LoadingDialog dialog = new LoadingDialog(context, msg);
		dialog.show();
		
		// Same reply parsing as phone login. The reply code goes into retCode because code already
		// names the WeChat authorization code used below.
		LittleApiImp.wechatLogin(code, version, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				dialog.dismiss();
	
				String nickname = "";
				boolean authen = false;
				String phone = "";
				String idCard = "";
				int age = 18;
				int isForceAuthentication = 0;
				
				int retCode = 0;
				String token = "";
				String msg = "";
				int userType = 0;
				
				try {
					retCode = res.getInt("code"); 
					msg = res.getString("msg");
					
					JSONObject data = res.getJSONObject("data");
					if(data.has("nickname")) {
						nickname =  data.getString("nickname");
					}
					if(data.has("isAuthentication")) {
						authen =  data.getBoolean("isAuthentication");
					}
					if(data.has("phone")) {
						phone =  data.getString("phone");
					}
					if(data.has("idCard")) {
						idCard =  data.getString("idCard");
					}
					if(data.has("age")) {
						age =  data.getInt("age");
					}  
					if(data.has("accessToken")) {
						token =  data.getString("accessToken");
					}

					if(data.has("holidays")) {
						JSONArray jsonArray = data.getJSONArray("holidays");
						for(int i = 0; i < jsonArray.length(); i++){
							int holiday =  jsonArray.getInt(i);
							UserManager.instance().addHoliday(holiday);
						}
					} 
					
					if(data.has("userType")) {
						userType =  data.getInt("userType");
					}
					if(data.has("isForceAuthentication")) {
						isForceAuthentication =  data.getInt("isForceAuthentication");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(retCode == 0) {
					// Stores the WeChat authorization code as the token for login type WECHAT,
					// with an empty uid.
					UserManager.instance().saveToken(Constants.LOGIN_TYPE.WECHAT.getValue(), code, "", nickname);
					
					loginSuccess(token, nickname, authen, age, phone, idCard, false, userType, isForceAuthentication);
				} else {
					loginFail(retCode, msg);
				}
			}
			
			@Override
			public void onFailure(int code, String response) {
				dialog.dismiss();
				loginFail(code, response);
			}
		});
	}
	
	/**
	 * token is the access_token from the QQ SDK. The server's accessToken from the reply is kept
	 * separately and is what loginSuccess receives.
	 */
	private void qqLogin(final String token){
		String version = CommonUtils.instance().getAppVersionName(containerActivity);
		int rid = containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName());
		String msg = containerActivity.getResources().getString(rid);
		final LoadingDialog dialog = new LoadingDialog(containerActivity, msg);
		dialog.show(); 
		
		LittleApiImp.qqLogin(token, version, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				dialog.dismiss();
					
				String nickname = "";
				boolean authen = false;
				String phone = "";
				String idCard = "";
				int age = 18;
				int isForceAuthentication = 0;
				
				int code = 0;
				String accessToken = "";
				String msg = "";
				int userType = 0;
				
				try {
					code = res.getInt("code"); 
					msg = res.getString("msg");
					
					JSONObject data = res.getJSONObject("data");
					if(data.has("nickname")) {
						nickname =  data.getString("nickname");
					}
					if(data.has("isAuthentication")) {
						authen =  data.getBoolean("isAuthentication");
					}
					if(data.has("phone")) {
						phone =  data.getString("phone");
					}
					if(data.has("idCard")) {
						idCard =  data.getString("idCard");
					}
					if(data.has("age")) {
						age =  data.getInt("age");
					} 
					
					if(data.has("accessToken")) {
						accessToken =  data.getString("accessToken");
					}
					
					if(data.has("holidays")) {
						JSONArray jsonArray = data.getJSONArray("holidays");
						for(int i = 0; i < jsonArray.length(); i++){
							int holiday =  jsonArray.getInt(i);
							UserManager.instance().addHoliday(holiday);
						}
					}	
					
					if(data.has("userType")) {
						userType =  data.getInt("userType");
					}
					if(data.has("isForceAuthentication")) {
						isForceAuthentication =  data.getInt("isForceAuthentication");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(code == 0) {
					// Saves the QQ SDK token, not the server token, under type QQ with an empty
					// uid. The QQ retry in onResult takes its token from UserManager.getToken.
					UserManager.instance().saveToken(Constants.LOGIN_TYPE.QQ.getValue(), token, "", nickname);
					
					loginSuccess(accessToken, nickname, authen, age, phone, idCard, false, userType, isForceAuthentication);
				} else {
					loginFail(code, msg);
				}
			}
			
			@Override
			public void onFailure(int code, String response) {
				dialog.dismiss();
				loginFail(code, response);
			}
		});
	}
	
	/**
	 * Posts the whole request setup to the UI thread, because it creates and shows a
	 * LoadingDialog. Callers are WeiboAuthListener and onResult.
	 */
	private void weiboLogin(final String token, final String uid){	
		containerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String version = CommonUtils.instance().getAppVersionName(containerActivity);
				int rid = containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName());
				String msg = containerActivity.getResources().getString(rid);
				final LoadingDialog dialog = new LoadingDialog(containerActivity, msg);
				dialog.show(); 
				
				LittleApiImp.weiboLogin(token, uid, version, new RPC.Callback() {
					@Override
					public void onSuccess(JSONObject res, Header[] headers) {
						dialog.dismiss();
							
						String nickname = "";
						boolean authen = false;
						String phone = "";
						String idCard = "";
						int age = 18;
						int isForceAuthentication = 0;
						
						int code = 0;
						String accessToken = "";
						String msg = "";
						int userType = 0;
						
						try {
							code = res.getInt("code"); 
							msg = res.getString("msg");
							
							JSONObject data = res.getJSONObject("data");
							if(data.has("nickname")) {
								nickname =  data.getString("nickname");
							}
							if(data.has("isAuthentication")) {
								authen =  data.getBoolean("isAuthentication");
							}
							if(data.has("phone")) {
								phone =  data.getString("phone");
							}
							if(data.has("idCard")) {
								idCard =  data.getString("idCard");
							}
							if(data.has("age")) {
								age =  data.getInt("age");
							}
							
							if(data.has("accessToken")) {
								accessToken =  data.getString("accessToken");
							}
							
							if(data.has("holidays")) {
								JSONArray jsonArray = data.getJSONArray("holidays");
								for(int i = 0; i < jsonArray.length(); i++){
									int holiday =  jsonArray.getInt(i);
									UserManager.instance().addHoliday(holiday);
								}
							}	
							if(data.has("userType")) {
								userType =  data.getInt("userType");
							}
							if(data.has("isForceAuthentication")) {
								isForceAuthentication =  data.getInt("isForceAuthentication");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(code == 0) {
							// Stores the Weibo token and uid under type WEIBO. The Weibo retry in
							// onResult takes its arguments from UserManager.getToken and getUid.
							UserManager.instance().saveToken(Constants.LOGIN_TYPE.WEIBO.getValue(), token, uid, nickname);
							
							loginSuccess(accessToken, nickname, authen, age, phone, idCard, false, userType, isForceAuthentication);
						} else {
							loginFail(code, msg);
						}
					}
					
					@Override
					public void onFailure(int code, String response) {
						dialog.dismiss();
						loginFail(code, response);
					}
				});
			}
		});
	}
	
	/**
	 * Common success path. An age under 8 shows an alert. Otherwise a non-tourist without
	 * authentication is sent to certification, and an authenticated user under 18 with an id card
	 * and forced authentication is checked against online time. A tourist with forced
	 * authentication is checked against tourist online time. Only when none of these diverts is
	 * success reported and the activity finished.
	 */
	private void loginSuccess(String token, String nickname, boolean authen, int age, String phone, String card, boolean tourist, int userType, int isForceAuthentication){
		// These two calls run before any check, so every path through this method makes them,
		// including the diverted ones.
		YoFiSdkImp.instance().resetLoginProcessing();
		YoFiSdkImp.instance().sdkStage(30);
	
		boolean reseponseIsForceAuthen = false;
		if(isForceAuthentication == 1) {
			reseponseIsForceAuthen = true;
		}
			
		// Example: age 6 takes this branch. The session values below are not stored and the login
		// callback is not called. The form is made visible behind the hidden activity; if the
		// alert returns FUNC_CODE_ADDICTION_ALERT, onResult shows the activity again.
		if(age < 8) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
			bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
			String content = containerActivity.getResources().getString(containerActivity.getResources()
					.getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName()));
			bundle.putString("CONTENT", content);
			intent.putExtras(bundle);
			intent.setClass(containerActivity, ContainerActivity.class);
			containerActivity.startActivityForResult(intent, 0);
			mainLayout.setVisibility(View.VISIBLE);
			containerActivity.setVisible(false);
		} else {
			// welcome_back is used as a format string with one argument, filled with the nickname.
			String msg = String.format(containerActivity.getResources().getString(
					containerActivity.getResources().getIdentifier("welcome_back", "string", containerActivity.getPackageName())), nickname);
			Toast toast = Toast.makeText(containerActivity, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			
			boolean isForceAuthen = false;
			if(isForceAuthentication == 1) {
				isForceAuthen = true;
			}
			// Session values are stored before the checks below, so they stay set even when a
			// later check diverts to certification or an alert.
			YoFiSdkImp.instance().setIsForceAuthen(isForceAuthen);
			YoFiSdkImp.instance().setAccessToken(token);
			YoFiSdkImp.instance().setNickname(nickname);
			// Tourist status here comes from userType being 0, not from the tourist argument.
			UserManager.instance().setTourist(userType == 0);
			UserManager.instance().setAuthen(authen);
			UserManager.instance().setAge(age);
			UserManager.instance().setPhoneNumber(phone);
		
			// A non-tourist without real-name authentication goes to certification with request
			// code 10, carrying this screen's function code and the token. The login callback is
			// not called here; onResult finishes the activity when certification returns
			// FUNC_CODE_CERTIFICATION_FINISH.
			if(!authen  && !tourist) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CERTIFICATION);
				bundle.putInt("PRE_FUNCTION_CODE", containerActivity.getFunctionCode());
				bundle.putBoolean("SHOW_BACK", true);
				bundle.putBoolean("DIRECT_LOGIN", true);
				bundle.putString("ACCESS_TOKEN", token);
				intent.putExtras(bundle);
				intent.setClass(containerActivity, ContainerActivity.class);
				containerActivity.startActivityForResult(intent, 10);
				containerActivity.setVisible(false);
				mainLayout.setVisibility(View.VISIBLE);
				return;
			} 
			
	
			// The online-time check needs all four conditions: authenticated, a non-empty id card,
			// age below 18 and forced authentication. In every other case the timer is stopped.
			if(authen && (!card.equals("")) && age < 18 && reseponseIsForceAuthen) {
				UserManager.instance().startTimer(card);
				
				boolean isHoliday = false;
				boolean intercepeted = false;
				isHoliday = UserManager.instance().isHoliday();
				// The limit is 10800 on holidays and 5400 otherwise, compared with getOnlineTime
				// right after the timer starts. Example: an online time of 6000 is intercepted on
				// a normal day but not on a holiday.
				if(isHoliday) {
					if(UserManager.instance().getOnlineTime() >= 10800) {
						intercepeted = true;
					}
				} else {
					if(UserManager.instance().getOnlineTime() >= 5400) {
						intercepeted = true;
					}
				}
					
				if(intercepeted) { 
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
					bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
					String content = containerActivity.getResources().getString(containerActivity.getResources()
							.getIdentifier("addiction_alert_9", "string", containerActivity.getPackageName()));
					bundle.putString("CONTENT", content);
					intent.putExtras(bundle);
					intent.setClass(containerActivity, ContainerActivity.class);
					containerActivity.startActivityForResult(intent, 0);
					mainLayout.setVisibility(View.VISIBLE);
					containerActivity.setVisible(false);
					return;
				}
			} else {
				UserManager.instance().stopTimer();
			}
			
			// Tourists with forced authentication start their own timer. Reaching 3600 opens the
			// alert with startActivity and finishes this activity, so no result comes back to
			// onResult.
			if(tourist && reseponseIsForceAuthen) {
				UserManager.instance().startTouristTimer();
				if(UserManager.instance().getTouristOnlineTime() >= 3600) {
				
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
					bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRETOURIST.getValue());
					String content = containerActivity.getResources().getString(containerActivity.getResources()
							.getIdentifier("addiction_alert_12", "string", containerActivity.getPackageName()));
					bundle.putString("CONTENT", content);
					intent.putExtras(bundle);
					intent.setClass(containerActivity, ContainerActivity.class);
					containerActivity.startActivity(intent);
					containerActivity.finish();
					return;
				}
			} else {
				UserManager.instance().stopTouristTimer();
			}
			
			// Success payload handed to the login callback: code 0, the server access token, the
			// authentication flag and msg "ok".
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", 0);
				obj.put("accessToken", token);
				obj.put("authened", authen);
				obj.put("msg", "ok");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The login callback is used without a null check, so one must be registered before
			// any login completes.
			YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(obj.toString());
			
			// When a main activity is registered, an extra SDK call with function code 4 and
			// gravity 7 runs on it with the token. Its result is ignored.
			Activity mainActivity = YoFiSdkImp.instance().getMainActivity();
			if(mainActivity != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", 4);
				bundle.putString("ACCESS_TOKEN", token);
				bundle.putInt("GRAVITY", 7);
				intent.putExtras(bundle);
				
				YoFiSDK.execute(mainActivity, intent, new IFlashCallback() {
					@Override
					public void onSuccess(String result) {
					}
					
					@Override
					public void onFailed(int code) {
					}
				});
			}
			// The only path in this method that reports onLoginSuccess; it ends the login flow by
			// finishing the host.
			containerActivity.finish();
		}
	}	
	
	/**
	 * Reports the failure code to the login callback, shows the message in a toast and shows the
	 * form. LOGIN_ERROR_903 and LOGIN_ERROR_904 also open an addiction alert (addiction_alert_10
	 * or addiction_alert_6) with request code 0 and hide this activity.
	 */
	private void loginFail(int code, String msg){
		YoFiSdkImp.instance().getLoginCallback().onLoginFailed(code);
		Toast.makeText(containerActivity, msg, Toast.LENGTH_SHORT).show();
		mainLayout.setVisibility(View.VISIBLE);
	
		if(code == WebResult.LOGIN_ERROR_903.code || code == WebResult.LOGIN_ERROR_904.code) {
			String content = "";
			
			if(code == WebResult.LOGIN_ERROR_903.code) {
				content = containerActivity.getResources().getString(containerActivity.getResources()
						.getIdentifier("addiction_alert_10", "string", containerActivity.getPackageName()));
			} else if(code == WebResult.LOGIN_ERROR_904.code) {
				content = containerActivity.getResources().getString(containerActivity.getResources()
						.getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName()));
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
			bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
			bundle.putString("CONTENT", content);
			intent.putExtras(bundle);
			intent.setClass(containerActivity, ContainerActivity.class);
			containerActivity.startActivityForResult(intent, 0);
			
			mainLayout.setVisibility(View.VISIBLE);
			containerActivity.setVisible(false);
			// Within this method, login processing is reset only for these two codes.
			YoFiSdkImp.instance().resetLoginProcessing();
		}
	}

	/**
	 * Routes child-screen results by resultCode, not requestCode. Registration success or finished
	 * certification ends the flow, the close-type codes make this activity visible again,
	 * FUNC_CODE_LOGING shows the form, and FUNC_CODE_LOGING_NOTCANCEL re-runs the returned login
	 * type and returns. Every case that does not return falls through to the Weibo and QQ SDK
	 * handlers at the end.
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Constants.FUNC_CODE_REGISTER || resultCode == Constants.FUNC_CODE_CERTIFICATION_FINISH) {
        	containerActivity.finish();
        	YoFiSdkImp.instance().resetLoginProcessing();
		} else if(resultCode == Constants.FUNC_CODE_CHANGE_PASSWORD || 
				resultCode == Constants.FUNC_CODE_REGISTER_CLOSE ||
				resultCode == Constants.FUNC_CODE_CERTIFICATION ||
				resultCode == Constants.FUNC_CODE_ADDICTION_ALERT ) {
			containerActivity.setVisible(true);
			
		} else if(resultCode == Constants.FUNC_CODE_LOGING) {
			mainLayout.setVisibility(View.VISIBLE);
			
		} else if(resultCode == Constants.FUNC_CODE_LOGING_NOTCANCEL) { 
			// retry the login with the type passed back by the logining screen
			int lt = data.getIntExtra("LOGIN_TYPE", 0); 
			// A missing LOGIN_TYPE extra reads as 0. If no branch matches, control falls through
			// to the SDK result handlers below.
			if(lt == Constants.LOGIN_TYPE.TOURIST.getValue()) { 
				touristLogin();
				return;
				
			} else if (lt == Constants.LOGIN_TYPE.PHONE.getValue()) {
				startLogin();
				return;
				
			} else if(lt == Constants.LOGIN_TYPE.WECHAT.getValue()) {
				// The WeChat retry sends a new auth request; the new code arrives through the
				// broadcast receiver.
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				YoFiSdkImp.instance().wxApi.sendReq(req);
				return;
			
			} else if(lt == Constants.LOGIN_TYPE.QQ.getValue()) {
				String token = UserManager.instance().getToken();
				qqLogin(token);
				return;
			
			} else if (lt == Constants.LOGIN_TYPE.WEIBO.getValue()) {
				String token = UserManager.instance().getToken();
				String uid = UserManager.instance().getUid();
				weiboLogin(token, uid);
				return;
			} 
		}
        
		// Forwarded only once a Weibo button press has created mSsoHandler.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		if (mUiListener != null) {
			// mUiListener is set in the constructor and never cleared, so every result that
			// reaches this line is offered to the QQ SDK.
			Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onResume() {
	}

	/**
	 * Unregisters the WeChat receiver registered in the constructor, so no further broadcasts
	 * reach this view.
	 */
	@Override
	public void onDestory() {
		LocalBroadcastManager.getInstance(containerActivity).unregisterReceiver(receiver);
	}
	
	/**
	 * Adapter for the saved-account dropdown. Each row shows the account string, a 1-based index
	 * and the username.
	 */
	private class AccountBaseAdapter extends BaseAdapter {
		private Context context; 
		private LayoutInflater inflater;
		private List<UserInfo> data; 
		
		public AccountBaseAdapter(Context context, List<UserInfo> data){
			this.context=context;
			this.data=data;
			inflater = LayoutInflater.from(context); 
		}
				
		public final class ListItem{   
			public TextView info; 
			}  
		
		@Override
		public int getCount() {
			// Row count follows the list passed in, and positions index straight into it.
			return this.data.size();  
		}
		
		@Override
		public Object getItem(int position) {
			return null;  
		}
		
		@Override
		public long getItemId(int position) {
			return 0;  
		}
		
		/**
		 * Reuses a recycled row through its ListItem tag, so findViewById runs only when a row is
		 * first inflated. Example: position 0 with username user01 and an account string "Account"
		 * gives "Account1: user01".
		 */
		@Override    
		public View getView(int position, View convertview, ViewGroup parent) { 
			ListItem item=null; 
			if(convertview==null){
				int rid = LoginView.this.containerActivity.getResources().getIdentifier("yofi_account", "layout", LoginView.this.containerActivity.getPackageName());
				convertview=inflater.inflate(rid, null);  
				item=new ListItem();   
				
				rid = context.getResources().getIdentifier("accountinfo", "id", context.getPackageName());
				item.info=(TextView)convertview.findViewById(rid);   
				convertview.setTag(item); 
			}else{
				item = (ListItem)convertview.getTag();
			}
			
			UserInfo userInfo = data.get(position); 
			String info = context.getResources().getString(context.getResources().getIdentifier("account", "string", context.getPackageName()));
			info += (position + 1);
			info += ": ";
			info += userInfo.getUsername();
			item.info.setText(info); 
			
			return convertview;   
		}
	}
	
	/**
	 * Receives the QQ login result. onComplete expects a JSONObject with access_token and passes
	 * it to qqLogin; if the key is missing, the exception is only logged and no login is sent.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			JSONObject obj = (JSONObject)response;
			
			try {
				String token = obj.getString("access_token");
				qqLogin(token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			// Shows the QQ SDK error message. onCancel does nothing, so the form stays as it is.
			Toast.makeText(containerActivity, e.errorMessage,Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			
		}
	}
	
	/**
	 * Weibo result handler. Only a valid session triggers weiboLogin, which receives the Weibo
	 * token and uid; failures show the SDK message, and cancel does nothing.
	 */
	private class WeiboAuthListener implements WbAuthListener {
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			if (token.isSessionValid()) {
				weiboLogin(token.getToken(), token.getUid());
			}
		}
		
		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			Toast.makeText(containerActivity, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void cancel() {
		}
	}
	
	/**
	 * Handles WECHAT_BROADCAST intents. Null, empty or already-seen codes are ignored, so each
	 * distinct code starts one login for the life of this view.
	 */
	class WeChatBroadcastReceiver extends BroadcastReceiver {  
		@Override
		public void onReceive(Context context, Intent intent){	
			String code = intent.getStringExtra("code");
			if(code == null) return;
			if(code.length() == 0) return;
			if(codeSet.contains(code)) return;
			codeSet.add(code);
			// Passes containerActivity rather than the receiver's context, because wechatLogin
			// casts its argument to Activity.
			wechatLogin(containerActivity, code);
		}	
	}

}
