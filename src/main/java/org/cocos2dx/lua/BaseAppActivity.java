/*
 * Base game activity that keeps the SDK login state, drops payment and statistics calls until a
 * login has completed, and reports device services to the engine through LittleHelper. onCreate
 * sets everything up only when this activity is the task root. The public entry points move
 * sdk_init and sdk_login through 0, 1 and 2, then delegate to protected sdk* hooks that are empty
 * or minimal here; nothing in this class sets either field to 2. Rewarded-ad outcomes, battery
 * level, orientation side and notch size are pushed to LittleHelper as they arrive.
 * hideVirtualButton is reapplied on resume, from dialogs, and one second after logout or exit.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.brinefen.sdk.notchlib.INotchScreen;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.talneto.sanguo.BuildConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.LittleHelper;
import org.cocos2dx.ttad.TTAdManagerHolder;

public class BaseAppActivity extends Cocos2dxActivity {

	/**
	 * Set only after the task-root check in onCreate, so an early return leaves it null or
	 * pointing at an earlier activity.
	 */
	public static BaseAppActivity instance = null;

	public Handler mHandler = new Handler();

	/**
	 * Engine-side bridge: login and logout results, ad outcomes, battery level and orientation
	 * changes are all reported through it.
	 */
	LittleHelper mLittleHelper = LittleHelper.getActivityInstance();

	OrientationEventListener mOrientationListener;

	/**
	 * sdk_init: 0 is not initialized, 1 is initialization started, and login treats anything but 2
	 * as unfinished. sdk_login: 1 marks a login in flight, and 2 a completed login, which
	 * isSdkLogin tests.
	 */
	public int sdk_init = 0;
	public int sdk_login = 0;
	// 是否需要重登陆游戏
	public boolean sdk_needlogin = false;

	/**
	 * Last detected landscape side, 1 or 2 as chosen in orientationListener. It starts at 1.
	 */
	int mStatusBarOrientation = 1;

	protected void onCreate(Bundle savedInstanceState) {
		Log.d("zwjzwj", "BaseAppActivity onCreate");

		super.setEnableVirtualButton(false);
		// super.onCreate放在 hideVirtualButton 这个控制虚拟键的方法super.setEnableVirtualButton(false)后面
		super.onCreate(savedInstanceState);
		// Returning here leaves mTTAdNative, the battery receiver and the orientation listener
		// unset, which is why onDestroy null-checks the two listeners.
		if (!isTaskRoot()) {
			Log.d("zwjzwj", "not task root");
			return;
		}

		mLittleHelper.setActivityInstance(this);
		mLittleHelper.setBaseAppActivity(this);
		instance = this;
		baseSdkInit();
		chuanshanjiaInit();
		hideVirtualButton();
		batteryListener();

		orientationListener();
		notchSupport();
	}

	/**
	 * Marks initialization as started, then calls the hook. The base sdkInit immediately resets
	 * sdk_init to 0, so without an override, login always takes its first branch and calls sdkInit
	 * again.
	 */
	private void baseSdkInit() {
		sdk_init = 1;
		sdkInit();
	}

	/**
	 * Build-time constant from the generated BuildConfig.
	 */
	public int getSdkId() {
		return BuildConfig.SDK_ID;
	}

	protected void sdkInit() {
		sdk_init = 0;
	}

	/**
	 * Created in chuanshanjiaInit; it stays null when onCreate returns early for a non-root task.
	 */
	private TTAdNative mTTAdNative;

	/**
	 * Must run before any watchRewardedVideoAd call, since it creates the ad client that method
	 * loads from.
	 */
	private void chuanshanjiaInit(){
		TTAdManagerHolder.init(getContext());
		TTAdManagerHolder.get().requestPermissionIfNecessary(this);
		mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// System bars can come back while the activity is in the background, so immersive mode is
		// reapplied on every resume.
		hideVirtualButton();
	}

	/**
	 * Always returns true; the real outcome arrives later. With sdk_init 0, it retries sdkInit and
	 * sets sdk_needlogin. With 1, it only sets sdk_needlogin. With 2 and sdk_login 1, it waits.
	 * With 2 and sdk_login 0 or 2, it sets sdk_login to 1 and calls sdkLogin.
	 */
	public boolean login() {
		if (sdk_init == 0) {
			Log.i("zwjzwj","AppActivity login sdk not init");
			sdkInit();
			sdk_needlogin = true;
			return true;
		} else if (sdk_init != 2) {
			Log.i("zwjzwj","AppActivity login sdk init no result");
			sdk_needlogin = true;
			return true;
		}
		sdk_needlogin = false;
		if (sdk_login == 1) {
			Log.i("zwjzwj","AppActivity login wait for login result");
			return true;
		}
		sdk_login = 1;
		sdkLogin();
		return true;
	}

	private boolean isSdkLogin() {
		return sdk_login == 2;
	}

	protected void sdkLogin() {

	}

	public void pay(String orderId, String amount, String productId, String productName, String serverId,
			String serverName, String roleId, String roleName, String roleLevel, String extraParam) {
		// Calls made before sdk_login reaches 2 are dropped, not queued; each statis* method uses
		// the same gate.
		if (!isSdkLogin()) {
			return;
		}
		sdkPay(orderId, amount, productId, productName, serverId, serverName, roleId, roleName, roleLevel, extraParam);
	}

	protected void sdkPay(String orderId, String amount, String productId, String productName, String serverId,
			String serverName, String roleId, String roleName, String roleLevel, String extraParam) {

	}

	public void logout() {
		Log.i("BaseAppActivity", "logout");
		// TimerTask runs on a timer thread, so the hide is posted back to the main thread through
		// mHandler one second later. The task cancels its own Timer so that thread ends.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						hideVirtualButton();
					}
				});
				timer.cancel();
			}
		}, 1000);
		Log.i("BaseAppActivity", "logout");
		// With no completed SDK login, LittleHelper is told directly; otherwise the report is left
		// to sdkLogout.
		if (!isSdkLogin()) {
			mLittleHelper.logoutCallback();
		}else {
			sdkLogout();
		}
	}

	protected void sdkLogout() {
	}

	public void statisCreateRole(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
		if (!isSdkLogin()) {
			return;
		}
		sdkStatisCreateRole(roleId, roleLevel, roleName, roleCreateTime, serverId, serverName, battlePoint, vipLevel);
	}

	protected void sdkStatisCreateRole(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
	}

	public void statisLogin(String roleId, String roleLevel, String roleName, String roleCreateTime, String serverId,
			String serverName, String battlePoint, String vipLevel) {
		if (!isSdkLogin()) {
			return;
		}
		sdkStatisLogin(roleId, roleLevel, roleName, roleCreateTime, serverId, serverName, battlePoint, vipLevel);
	}

	protected void sdkStatisLogin(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
	}

	public void statisCommon(String params) {
		if (!isSdkLogin()) {
			return;
		}
		sdkStatisCommon(params);
	}

	protected void sdkStatisCommon(String params) {
	}

	public void statisLevelup(String roleId, String roleLevel, String roleName, String roleCreateTime, String serverId,
			String serverName, String battlePoint, String vipLevel) {
		if (!isSdkLogin()) {
			return;
		}
		sdkStatisLevelup(roleId, roleLevel, roleName, roleCreateTime, serverId, serverName, battlePoint, vipLevel);
	}

	protected void sdkStatisLevelup(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
	}

	@Override
	public void gameExit() {
		// Same one-second delayed hide as logout, followed by the exit hook.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						hideVirtualButton();
					}
				});
				timer.cancel();
			}
		}, 1000);
		sdkGameExit();
	}

	/**
	 * Default exit flow: a confirmation dialog built on the main thread. Cancelling restores
	 * immersive mode.
	 */
	protected void sdkGameExit() {

		mHandler.post(new Runnable() {
			public void run() {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(BaseAppActivity.this);
				dialog.setTitle("提示！");
				dialog.setMessage("你是否要退出游戏");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						BaseAppActivity.this.finish();
						// finish alone would leave the process, and the native engine loaded in
						// it, running; killing the process ends both.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						hideVirtualButton();
					}
				});
				dialog.create();
				dialog.show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks cover the early return in onCreate, where neither listener is created.
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		if (mBatteryReceiver != null) {
			unregisterReceiver(mBatteryReceiver);
		}
	}

	/**
	 * Base default: the engine receives false unless this is overridden.
	 */
	public boolean isRealName() {
		return false;
	}

	/** result is reported through watchRewardedVideoAdCallback
	 * result 0: failed; 1: rewarded
	 * msg is the error code passed to the callback
	 * **/
	public void watchRewardedVideoAd(final String slotId, final String userId, final String extra) {
		// Posted to the main thread, so the ad request and the later show run on the UI thread
		// whichever thread the engine calls from.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				//创建广告请求参数AdSlot
				AdSlot adSlot = new AdSlot.Builder()
						.setCodeId(slotId) //广告位id
						.setSupportDeepLink(true)
						.setRewardName("") //奖励名称
						.setRewardAmount(0)  //奖励数量
						.setUserID(userId)//用户id,必传参数
						.setMediaExtra(extra) //附加参数，可选
						.setOrientation(2) //期望视频的播放方向
						.build();

				// Reports to watchRewardedVideoAdCallback. onError sends 0 with the SDK error
				// code. A verified reward sends 1 with an empty message. An unverified reward, or
				// a close with no earlier answer, sends 0 with "98". A video error sends "3" and a
				// failed download sends "2".
				mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
					// Holds the ad between onRewardVideoAdLoad and onRewardVideoCached, so showing
					// depends on the load callback arriving first. It is cleared once shown.
					private TTRewardVideoAd mttRewardVideoAd;

					@Override
					public void onError(int code, String message) {
						Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onError code:" + code + " message:" + message);
						mLittleHelper.watchRewardedVideoAdCallback(0, String.valueOf(code));
					}

					@Override
					public void onRewardVideoCached() {
						Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onRewardVideoCached");
						mttRewardVideoAd.showRewardVideoAd(BaseAppActivity.this);
						mttRewardVideoAd = null;
					}

					@Override
					public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
						Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onRewardVideoAdLoad adtype:" + getAdType(ad.getRewardVideoAdType()));

						mttRewardVideoAd = ad;
						mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
							// Set by onVideoError and onRewardVerify so that the following
							// onAdClose does not send a second failure.
							private boolean mAnswered = false;

							@Override
							public void onAdShow() {
								//视频广告展示回调
								Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onRewardVideoAdLoad onAdShow");
							}

							@Override
							public void onAdVideoBarClick() {
								//广告的下载bar点击回调
								Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onRewardVideoAdLoad onAdVideoBarClick");
							}

							@Override
							public void onAdClose() {
								//视频广告关闭回调
								Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onRewardVideoAdLoad onAdClose");
								if (!mAnswered) {
									mLittleHelper.watchRewardedVideoAdCallback(0, "98");
								}
							}

							@Override
							public void onVideoComplete() {
								//视频广告播完的回调
								Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onRewardVideoAdLoad onVideoComplete");
							}

							@Override
							public void onVideoError() {
								//视频广告出错回调
								mAnswered = true;
								mLittleHelper.watchRewardedVideoAdCallback(0, "3");
							}

							@Override
							public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
								//视频广告奖励回调,只依据rewardVerify判断是否发放奖励
								mAnswered = true;
								// Only rewardVerify decides the result; rewardAmount and
								// rewardName are ignored, consistent with the empty name and zero
								// amount requested in the AdSlot.
								if (rewardVerify) {
									mLittleHelper.watchRewardedVideoAdCallback(1, "");
								}else {
									mLittleHelper.watchRewardedVideoAdCallback(0, "98");
								}
							}

							@Override
							public void onSkippedVideo() {
								//视频广告触发跳过调用
								Log.i("zwjzwj", "YoFiSDK watchRewardedVideoAd loadRewardVideoAd onRewardVideoAdLoad onSkippedVideo");
							}
						});
						mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
							@Override
							public void onIdle() {
								mHasShowDownloadActive = false;
							}

							@Override
							public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

								Log.i("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

								if (!mHasShowDownloadActive) {
									mHasShowDownloadActive = true;
								}
							}

							@Override
							public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
								Log.i("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

							}

							@Override
							public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
								mLittleHelper.watchRewardedVideoAdCallback(0, "2");
							}

							@Override
							public void onDownloadFinished(long totalBytes, String fileName, String appName) {
								Log.i("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

							}

							@Override
							public void onInstalled(String fileName, String appName) {
								Log.i("DML", "onInstalled==,fileName=" + fileName + ",appName=" + appName);

							}
						});
					}
				});
			}
		});
	}

	/**
	 * Used only for the load log line. Types 0, 1 and 2 get their own labels and any other value
	 * gets the unknown label; for example, 1 gives the Playable label.
	 */
	private String getAdType(int type) {
		switch (type) {
			case 0:
				return "普通激励视频，type=" + type;
			case 1:
				return "Playable激励视频，type=" + type;
			case 2:
				return "纯Playable，type=" + type;
		}

		return "未知类型+type=" + type;
	}
	private boolean mHasShowDownloadActive = false;

	private BatteryReceiver mBatteryReceiver;

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
	 * state at once and later changes follow. onDestroy unregisters the receiver.
	 */
	private void batteryListener() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mBatteryReceiver = new BatteryReceiver();
		registerReceiver(mBatteryReceiver, intentFilter);
	}

	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Fraction of full charge: level 45 with scale 100 gives 0.45, and missing extras
				// give 0 / 100 = 0.0. The float cast prevents integer division, which would turn
				// 45/100 into 0.
				float power = level / (float)scale;
				mLittleHelper.setBattleryPower(power);
			}
		}
	}

	public void copyToClipboard(final String str) {
		// The try only covers posting the runnable; an exception inside run is not caught here.
		try {
			Runnable runnable = new Runnable() {
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", str);
					clipboard.setPrimaryClip(clip);
				}
			};
			runOnUiThread(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void orientationListener(){
		// 实时监测横竖屏
		mOrientationListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int rotation) {
				// rotation is in degrees. 260–280 maps to 1, and 80–100 to 2. Anything else,
				// including -1 when the device lies flat, maps to 0 and is ignored, so the last
				// side is kept. Example: 270 stores 1, then 90 stores 2 and notifies, then 180
				// leaves 2 in place.
				int statusBarOrientation = 0;
				if (rotation >= 260 && rotation <= 280) {
					statusBarOrientation = 1;
				} else if (rotation >= 80 && rotation <= 100) {
					statusBarOrientation = 2;
				}
				// Only a switch to the other side notifies, and the engine is called on its GL
				// thread rather than the sensor callback's thread.
				if (statusBarOrientation != 0 && statusBarOrientation !=  mStatusBarOrientation) {
					Log.i("zwjzwj","statusBarOrientation changed to " + statusBarOrientation);
					mStatusBarOrientation = statusBarOrientation;
					runOnGLThread(new Runnable(){
						@Override
						public void run() {
							mLittleHelper.statusBarOrientationChanged();
						}
					});
				}
			}
		};

		// Without orientation sensing, the listener stays off and mStatusBarOrientation keeps its
		// starting value of 1.
		if (mOrientationListener.canDetectOrientation()) {
			Log.v("zwjzwj", "Can detect orientation");
			mOrientationListener.enable();
		} else {
			Log.v("zwjzwj", "Cannot detect orientation");
			mOrientationListener.disable();
		}
	}


	/**
	 * Value last stored by the orientation listener: 1 or 2.
	 */
	public int getStatusBarOrientation(){
		return mStatusBarOrientation;
	}

	private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
	boolean mHasNotch = false;
	int mNotchPadding = 0;
	/**
	 * Enables drawing into the cutout first, then queries notch geometry asynchronously. Until the
	 * callback arrives, hasNotch returns false and getNotchPadding returns 0.
	 */
	public void notchSupport(){
		notchScreenManager.setDisplayInNotch(this);
		refreshNotchInfo();
	}

	private void refreshNotchInfo() {
		notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
			@Override
			public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
				Log.i("zwjzwj","Is this screen notch? " + notchScreenInfo.hasNotch);
				mHasNotch = notchScreenInfo.hasNotch;
				Log.i("zwjzwj","set mHasNotch"+mHasNotch);
				// Padding is reset, then overwritten by each notch rect's width, so with several
				// rects the last one wins. For example, a rect from left 0 to right 80 gives 80.
				mNotchPadding = 0;
				if (notchScreenInfo.hasNotch) {
					for (Rect rect : notchScreenInfo.notchRects) {
						Log.i("zwjzwj",String.format("notch screen Rect =  {l:%d,r:%d,b:%d,t:%d}", rect.left, rect.right, rect.bottom, rect.top));
						mNotchPadding = Math.abs(rect.left - rect.right);
						Log.i("zwjzwj","set mNotchPadding:"+mNotchPadding);
					}
				}
			}
		});
	}

	public boolean hasNotch(){
		Log.i("zwjzwj","get mHasNotch"+mHasNotch);
		return mHasNotch;
	}

	public int getNotchPadding(){
		Log.i("zwjzwj","get mNotchPadding"+mNotchPadding);
		return mNotchPadding;
	}

	/**
	 * Empty hook; this base activity ignores stage updates.
	 */
	public void sendGameStage(int stage) {

	}
}
