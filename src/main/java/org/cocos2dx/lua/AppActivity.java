/*
 * Bridges the game's BaseAppActivity hooks to YoFiSDK. Init, login and pay are moved onto the UI
 * thread before they reach the SDK. Init and login results are written back into the sdk_init and
 * sdk_login states. Login and pay results go to mLittleHelper as a 1 or 0 success flag with the
 * data, or with the error code as text. Role events become GameData submissions tagged create,
 * login or level-up.
 */
package org.cocos2dx.lua;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.manager.UserManager;

public class AppActivity extends BaseAppActivity {

	@Override
	protected void sdkInit() {
		// 游戏从GL线程调用，sdk在UI线程初始化；未完成前的登录请求记在 sdk_needlogin
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				YoFiSDK.init(AppActivity.this, new IFlashCallback() {
					@Override
					public void onSuccess(String result) {
						// Value 2 means init is done; onFailed below puts back 0.
						sdk_init = 2;
						if (sdk_needlogin) {
							login();
						}
					}

					@Override
					public void onFailed(int errorCode) {
						sdk_init = 0;
					}
				});
			}
		});
	}

	@Override
	protected void sdkLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				YoFiSDK.login(AppActivity.this, new OnLoginCallback() {
					@Override
					public void onLoginSuccess(String data) {
						// Success sets sdk_login to 2, which isRealName requires; failure and
						// logout both put it back to 0.
						sdk_login = 2;
						mLittleHelper.loginCallback(1, data);
					}

					@Override
					public void onLoginFailed(int msgCode) {
						sdk_login = 0;
						// The failure code reaches the game as text; for example, code 3 arrives
						// as "3".
						mLittleHelper.loginCallback(0, String.valueOf(msgCode));
					}

					@Override
					public void onLogoutSuccess(String data) {
						sdk_login = 0;
						mLittleHelper.logoutCallback();
					}
				});
			}
		});
	}

	@Override
	protected void sdkPay(String orderId, String amount, String productId, String productName, String serverId,
			String serverName, String roleId, String roleName, String roleLevel, String extraParam) {
		// The order is built on the calling thread and captured as final, so the UI-thread
		// runnable pays with exactly these values.
		final PayInfo info = new PayInfo(orderId, amount, productId, productName, serverId, serverName, roleId,
				roleName, roleLevel, extraParam);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				YoFiSDK.pay(AppActivity.this, info, new IFlashCallback() {
					@Override
					public void onSuccess(String result) {
						mLittleHelper.payCallback(1, result);
					}

					@Override
					public void onFailed(int errorCode) {
						mLittleHelper.payCallback(0, String.valueOf(errorCode));
					}
				});
			}
		});
	}

	@Override
	protected void sdkLogout() {
		// Unlike init, login and pay, logout runs on whichever thread calls it.
		YoFiSDK.logout();
	}

	@Override
	protected void sdkStatisCreateRole(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
		// The three statis methods differ only in the submit type: CREATE here, LOGIN and LEVELUP
		// below.
		YoFiSDK.submitGameData(new GameData(roleId, roleLevel, roleName, roleCreateTime, serverId, serverName,
				battlePoint, vipLevel), Constants.SUBMIT_TYPE.CREATE.getValue());
	}

	@Override
	protected void sdkStatisLogin(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
		YoFiSDK.submitGameData(new GameData(roleId, roleLevel, roleName, roleCreateTime, serverId, serverName,
				battlePoint, vipLevel), Constants.SUBMIT_TYPE.LOGIN.getValue());
	}

	@Override
	protected void sdkStatisLevelup(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
		YoFiSDK.submitGameData(new GameData(roleId, roleLevel, roleName, roleCreateTime, serverId, serverName,
				battlePoint, vipLevel), Constants.SUBMIT_TYPE.LEVELUP.getValue());
	}

	@Override
	public void sendGameStage(int stage) {
		YoFiSDK.gameStage(stage);
	}

	@Override
	public boolean isRealName() {
		// Both checks must hold: a player who is not logged in through the SDK is not counted as
		// real-name even if UserManager reports authentication.
		return sdk_login == 2 && UserManager.instance().isAuthened();
	}
}
