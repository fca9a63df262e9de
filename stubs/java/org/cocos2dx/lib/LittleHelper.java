// Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib): LittleHelper, the Java bridge to the Lua game.
// Only the members this project calls; it records what the game would receive.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.BaseAppActivity;

public class LittleHelper {
	private static final String TAG = "LittleHelper";
	private static final LittleHelper INSTANCE = new LittleHelper();

	/** Every call the game received, as "name(arg1,arg2)", in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	public static LittleHelper getActivityInstance() {
		return INSTANCE;
	}

	private void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ",").append(args[i]);
		}
		String entry = call.append(')').toString();
		Log.i(TAG, entry);
		received.add(entry);
	}

	private static String className(Object o) {
		return o == null ? "null" : o.getClass().getName();
	}

	public void setActivityInstance(Activity activity) {
		record("setActivityInstance", className(activity));
	}

	public void setBaseAppActivity(BaseAppActivity activity) {
		record("setBaseAppActivity", className(activity));
	}

	public void setCpServerId(String serverId) {
		record("setCpServerId", serverId);
	}

	public void loginCallback(int result, String msg) {
		record("loginCallback", result, msg);
	}

	public void logoutCallback() {
		record("logoutCallback");
	}

	public void payCallback(int result, String msg) {
		record("payCallback", result, msg);
	}

	public void watchRewardedVideoAdCallback(int result, String msg) {
		record("watchRewardedVideoAdCallback", result, msg);
	}

	public void setBattleryPower(float power) {
		record("setBattleryPower", power);
	}

	public void statusBarOrientationChanged() {
		record("statusBarOrientationChanged");
	}
}
