/*
 * Keeps the SDK's login state in three SharedPreferences files and tracks how long a player stays
 * online. init loads the saved game and SDK stages, the list of remembered accounts and a snapshot
 * of the current session into memory. The save methods write each change both to that snapshot and
 * to disk, so getters see it without re-reading. startTimer and startTouristTimer load or create
 * an online-time record and start a Timer that posts to the handler every five minutes; the
 * handler applies the reset rules and persists the record. init must run before any method that
 * uses the context or the editors.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;

import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.LoginInfo;
import com.brinefen.sdk.imp.middle.data.UserInfo;
import com.brinefen.sdk.utils.AES;
import com.brinefen.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of session fields, obtained through instance(); the getters read the
 * in-memory JSON snapshot in user rather than the preferences.
 */
public class UserManager {
	/**
	 * Preferences file holding the stage values and the online-time records keyed by their id.
	 */
	private static String allUserInfo = "LittleSDKAllUser";
	/**
	 * Preferences file holding one JSON entry per remembered account, keyed by plain username.
	 */
	private static String userList = "LittleSDKUserList";

	/**
	 * Preferences file holding the current session fields and the tourist online-time record.
	 */
	private static String shareUserInfo = "LittleSDKUser";

	private static final String GAME_STAGE = "GAME_STAGE";

	private static final String SDK_STAGE = "SDK_STAGE";

	/**
	 * Key given to AES for every encode and decode, so stored credentials only decrypt with this
	 * same string.
	 */
	final static String KEY = "GGOD_WHO_K#@*&^M321_ as:N+~s(w@";
	static final String LOG_TAG = "UserManager";

	private static UserManager sharedUserManager = null;

	private boolean authen;
	private boolean tourist;
	/**
	 * Defaults to 18 until setAge is called; nothing here persists it.
	 */
	private int age = 18;
	private String phoneNumber = "";
	private LoginInfo touristInfo;
	private boolean onlinePause;

	/**
	 * Day values as returned by CommonUtils.getCurrentDay, filled only through addHoliday and kept
	 * in memory only.
	 */
	private Set<Long> holidays = new HashSet<Long>();
	private int gameStage = 0;
	private int sdkStage = 0;

	private Context mContext;
	/**
	 * Remembered accounts keyed by decrypted username; put(String, String) keeps it and the
	 * userList file in step.
	 */
	private Map<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();

	/**
	 * In-memory copy of the shareUserInfo file, with username, password and tourist credentials
	 * held still encrypted.
	 */
	private JSONObject user;

	/**
	 * Editor for the allUserInfo file, shared by the stage setters, put(LoginInfo) and remove.
	 */
	private Editor mEditor;

	private SharedPreferences mKV;

	private Editor mUserEditor;

	private SharedPreferences mUserKV;

	private LoginInfo loginInfo;

	private Timer timer;

	private Timer touristTimer;

	/**
	 * Builds a fresh AES instance per call, so the same key is used for every value.
	 */
	private String aes_encode(String data) {
		AES aes = new AES(KEY);
		return aes.Cipher(data);
	}

	private String aes_decode(String data) {
		AES aes = new AES(KEY);
		return aes.InvCipher(data);
	}

	/**
	 * Function used to get shared instance of user manager.
	 * 
	 * @return return reference of user manager.
	 */
	public static UserManager instance() {
		// Lazy creation with no locking, so the first call should come from the thread that also
		// owns the handler's Looper.
		if (sharedUserManager == null) {
			sharedUserManager = new UserManager();
		}
		return sharedUserManager;
	}

	public void init(Context context) {
		mContext = context;

		// Mode 0 is Context.MODE_PRIVATE.
		mKV = mContext.getSharedPreferences(allUserInfo, 0);
		mEditor = mKV.edit();
		Map<String, ?> data = mKV.getAll();
		 // The cast to Integer holds because setGameStage and setSdkStage write these keys with
		 // putInt.
		 if (data.containsKey(GAME_STAGE)){
		 gameStage = (Integer) data.get(GAME_STAGE);
		 }
		 if (data.containsKey(SDK_STAGE)){
			 sdkStage = (Integer) data.get(SDK_STAGE);
		 }
		mUserKV = mContext.getSharedPreferences(userList, 0);
		mUserEditor = mUserKV.edit();
		// Each stored value is a JSON string made by put(String, String); an entry that fails to
		// parse is printed and skipped, so one bad entry does not stop the others from loading.
		Map<String, String> data1 = (Map<String, String>) mUserKV.getAll();
		for (String value : data1.values()) {
			try {
				JSONObject obj = new JSONObject(value);
				String username = aes_decode(obj.getString("username"));
				String password = aes_decode(obj.getString("password"));
				long logintime = obj.getLong("logintime");
				UserInfo userInfo = new UserInfo(username, password, logintime);
				userInfoMap.put(username, userInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Taken last so the snapshot reflects the session saved by an earlier run.
		user = getUserInfo();
	}

	public void addHoliday(long day) {
		holidays.add(day);
	}

	/**
	 * True only when today's value from getCurrentDay exactly equals one added through addHoliday.
	 */
	public boolean isHoliday() {
		long curDay = CommonUtils.instance().getCurrentDay();
		return holidays.contains(curDay);
	}

	/**
	 * Returns an empty string when init has not run or the field is missing; the stored value is
	 * decrypted first.
	 */
	public String getDefaultUser() {
		String defaultValue = "";
		try {
			if (user != null) {
				return defaultValue = aes_decode(user.getString("username"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return defaultValue;
	}

	public String getPassword() {
		String defaultValue = "";
		try {
			if (user != null) {
				return defaultValue = aes_decode(user.getString("password"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return defaultValue;
	}

	public String getTouristUser() {
		String defaultValue = "";
		try {
			if (user != null) {
				return defaultValue = aes_decode(user
						.getString("tourist_user"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return defaultValue;
	}

	public String getTouristPassword() {
		String defaultValue = "";
		try {
			if (user != null) {
				return defaultValue = aes_decode(user
						.getString("tourist_pass"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return defaultValue;
	}

	/**
	 * Falls back to 0, matching the default getUserInfo stores for a missing logintime.
	 */
	public long getLoginTime() {
		long defaultTime = 0;
		try {
			if (user != null) {
				return defaultTime = user.getLong("logintime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return defaultTime;
	}

	/**
	 * -1 means no session; clearSession writes the same value.
	 */
	public int getLoginType() {
		int defaultType = -1;
		try {
			if (user != null) {
				return defaultType = user.getInt("logintype");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		return defaultType;
	}

	/**
	 * Token, uid and nickname are stored unencrypted, so they are returned as read.
	 */
	public String getToken() {
		String defaultToken = "";
		try {
			if (user != null) {
				return defaultToken = user.getString("token");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return defaultToken;
	}

	public String getUid() {
		String defaultUid = "";
		try {
			if (user != null) {
				return defaultUid = user.getString("uid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return defaultUid;
	}

	public String getNickname() {
		String defaultNickname = "";
		try {
			if (user != null) {
				return defaultNickname = user.getString("nickname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return defaultNickname;
	}

	/**
	 * Returns a new sorted copy on each call, ordered by UserInfo's own comparison; changing the
	 * list does not change the map.
	 */
	public List<UserInfo> getUserInfoList() {
		List<UserInfo> userInfoList = new ArrayList<UserInfo>();
		for (UserInfo userInfo : userInfoMap.values()) {
			userInfoList.add(userInfo);
		}
		Collections.sort(userInfoList);
		return userInfoList;
	}

	public boolean isAuthened() {
		return authen;
	}

	public void setAuthen(boolean authen) {
		this.authen = authen;
	}

	public void setTourist(boolean tourist) {
		this.tourist = tourist;
	}

	public boolean isTourist() {
		return this.tourist;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Reports 0 when no timer record is active, for example after stopTimer or clearSession.
	 */
	public int getOnlineTime() {
		if (loginInfo == null) {
			return 0;
		}
		return loginInfo.getOnlineTime();
	}

	public int getTouristOnlineTime() {
		if (touristInfo == null) {
			return 0;
		}
		return touristInfo.getOnlineTime();
	}

	public int getGameStage() {
		return gameStage;
	}

	public int getSdkStage() {
		return sdkStage;
	}

	/**
	 * Updates memory and commits at once, so init of a later run reads the same value back.
	 */
	public void setGameStage(int gameStage) {
		this.gameStage = gameStage;
		mEditor.putInt(GAME_STAGE, gameStage);
		this.commit();
	}

	public void setSdkStage(int sdkStage) {
		this.sdkStage = sdkStage;
		mEditor.putInt(SDK_STAGE, sdkStage);
		this.commit();
	}

	/**
	 * Fills every key with a default when absent, so the getters only hit JSONException if a
	 * caller removed a key from user.
	 */
	private JSONObject getUserInfo() {
		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);

		JSONObject obj = new JSONObject();
		try {
			obj.put("username", userPreferences.getString("username", ""));
			obj.put("password", userPreferences.getString("password", ""));
			obj.put("logintime", userPreferences.getLong("logintime", 0));
			obj.put("tourist_user",
					userPreferences.getString("tourist_user", ""));
			obj.put("tourist_pass",
					userPreferences.getString("tourist_pass", ""));
			obj.put("logintype", userPreferences.getInt("logintype", -1));
			obj.put("token",  userPreferences.getString("token", ""));
			obj.put("uid",  userPreferences.getString("uid", ""));
			obj.put("nickname", userPreferences.getString("nickname", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Writes to memory first and then to disk; both use the same timestamp so getLoginTime matches
	 * the stored value.
	 */
	public void saveUserInfo(String userName, String password, int loginType, String nickname) {
		long time = System.currentTimeMillis();
		if (user != null) {
			try {
				user.put("username", aes_encode(userName));
				user.put("password", aes_encode(password));
				user.put("logintime", time);
				user.put("logintype", loginType);
				user.put("nickname", nickname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);
		Editor editor = userPreferences.edit();
		editor.putString("username", aes_encode(userName));
		editor.putString("password", aes_encode(password));
		editor.putLong("logintime", time);
		editor.putInt("logintype", loginType);
		editor.putString("nickname", nickname);
		editor.commit();
	}
	
	/**
	 * Records the token session without touching the encrypted username or password fields.
	 */
	public void saveToken(int loginType, String token, String uid, String nickname){
		long time = System.currentTimeMillis();
		if (user != null) {
			try {
				user.put("token", token);
				user.put("uid", uid);
				user.put("logintime", time);
				user.put("logintype", loginType);
				user.put("nickname", nickname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);
		Editor editor = userPreferences.edit();
		editor.putString("token", token);
		editor.putString("uid", uid);
		editor.putLong("logintime", time);
		editor.putInt("logintype", loginType);
		editor.putString("nickname", nickname);
		editor.commit();
	}
	
	/**
	 * Overwrites the credentials with the cipher of an empty string so they keep the encrypted
	 * form the getters decrypt; token, uid and tourist credentials are left as they were.
	 */
	public void clearSession() {
		if (user != null) {
			try {
				user.put("logintype", -1);
				user.put("username", aes_encode(""));
				user.put("password", aes_encode(""));
				user.put("nickname", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);
		Editor editor = userPreferences.edit();
		editor.putInt("logintype", -1);
		editor.putString("username", aes_encode(""));
		editor.putString("password", aes_encode(""));
		editor.putString("nickname", "");
		editor.commit();
		
		// Dropping both records stops excuteTimer and excuteTouristTimer from counting and the
		// handler from saving, but the Timers themselves keep firing.
		loginInfo = null;
		touristInfo = null;
	}

	public void saveUserPassword(String password) {
		if (user != null) {
			try {
				user.put("password", aes_encode(password));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);
		Editor editor = userPreferences.edit();
		editor.putString("password", aes_encode(password));
		editor.commit();
	}

	/**
	 * Marks the session as a tourist login using the type value from Constants.
	 */
	public void saveTouristInfo(String userName, String password, String nickname) {
		long time = System.currentTimeMillis();
		if (user != null) {
			try {
				user.put("tourist_user", aes_encode(userName));
				user.put("tourist_pass", aes_encode(password));
				user.put("logintime", time);
				user.put("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
				user.put("nickname", nickname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);
		Editor editor = userPreferences.edit();
		editor.putString("tourist_user", aes_encode(userName));
		editor.putString("tourist_pass", aes_encode(password));
		editor.putLong("logintime", time);
		editor.putInt("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
		editor.putString("nickname", nickname);
		editor.commit();
	}

	/**
	 * Refreshes only time and type, keeping the tourist credentials already on disk.
	 */
	public void saveTouristInfo() {
		long time = System.currentTimeMillis();
		if (user != null) {
			try {
				user.put("logintime", time);
				user.put("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);
		Editor editor = userPreferences.edit();
		editor.putLong("logintime", time);
		editor.putInt("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
		editor.commit();
	}

	/**
	 * Stores the record in the shareUserInfo file under its own id; startTouristTimer reads the
	 * key "tourist_info" back.
	 */
	public void saveTouristLoginInfo() {
		if (touristInfo != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", touristInfo.getId());
				obj.put("onlineTime", touristInfo.getOnlineTime());
				obj.put("loginTime", touristInfo.getLoginTime());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SharedPreferences userPreferences = mContext.getSharedPreferences(
					shareUserInfo, 0);
			Editor editor = userPreferences.edit();
			editor.putString(touristInfo.getId(), obj.toString());
			editor.commit();
		}
	}

	public void onlinePause() {
		onlinePause = true;
	}

	public void onlineResume() {
		onlinePause = false;
	}

	/**
	 * Loads the record stored under key in the allUserInfo file, or creates and saves a new one
	 * when absent.
	 */
	public void startTimer(final String key) {

		Map<String, ?> data = mKV.getAll();
		if (data.containsKey(key)) {
			String jsonFormatString = (String) data.get(key);
			try {
				JSONObject obj = new JSONObject(jsonFormatString);
				String id = obj.getString("id");
				int onlineTime = obj.getInt("onlineTime");
				long logintime = obj.getLong("loginTime");
				loginInfo = new LoginInfo(id, onlineTime, logintime);
				// When getCurrentDay is past the stored login time the count is reset and saved at
				// once, so a new day starts from zero.
				if (CommonUtils.instance().getCurrentDay() > loginInfo
						.getLoginTime()) {
					loginInfo.resetOnlineTime();
					put(loginInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			loginInfo = new LoginInfo(key);
			put(loginInfo);
		}

		// Starting a record also clears any earlier pause.
		onlinePause = false;

		// The Timer is created once; later calls only swap loginInfo, and the handler reads that
		// field rather than msg.obj.
		if (timer == null) {
			timer = new Timer();
			// First tick after 1000 ms, then every 300000 ms, that is five minutes; messages go
			// through the handler so saving runs on its thread.
			timer.schedule(new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = key;
					handler.sendMessage(msg);
				}
			}, 1000, 300000L);
		}

	}

	/**
	 * A missing or empty "tourist_info" entry creates a fresh record and saves it straight away.
	 */
	public void startTouristTimer() {
		SharedPreferences userPreferences = mContext.getSharedPreferences(
				shareUserInfo, 0);

		try {
			String touristInfoStr = userPreferences
					.getString("tourist_info", "");
			if (touristInfoStr == null || touristInfoStr.equals("")) {
				touristInfo = new LoginInfo("tourist_info");
				saveTouristLoginInfo();
			} else {
				JSONObject touristObj = new JSONObject(touristInfoStr);
				String id = touristObj.getString("id");
				int onlineTime = touristObj.getInt("onlineTime");
				long logintime = touristObj.getLong("loginTime");
				touristInfo = new LoginInfo(id, onlineTime, logintime);
				// The reset is allowed only once getCurrentDay passes the stored login time plus
				// this offset, unlike the daily reset in startTimer.
				long fourteenDays = 1209600L;
				if (CommonUtils.instance().getCurrentDay() > touristInfo
						.getLoginTime() + fourteenDays) {
					touristInfo.resetOnlineTime();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (touristTimer == null) {
			touristTimer = new Timer();
			touristTimer.schedule(new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}, 1000, 300000L);
		}
	}

	/**
	 * Adds online time only while not paused and while a record exists; onlinePause is shared by
	 * both counters.
	 */
	public void excuteTimer() {
		if (!onlinePause && loginInfo != null) {
			loginInfo.increaseOnlineTime();
		}
	}

	public void excuteTouristTimer() {
		if (!onlinePause && touristInfo != null) {
			touristInfo.increaseOnlineTime();
		}
	}

	/**
	 * Leaves the Timer running; the handler then skips saving because loginInfo is null.
	 */
	public void stopTimer() {
		loginInfo = null;
	}

	public void stopTouristTimer() {
		touristInfo = null;
	}

	public void saveLoginInfo() {
		if (loginInfo != null) {
			put(loginInfo);
		}
	}

	/**
	 * Serialises id, onlineTime and loginTime, the same fields startTimer parses back, and commits
	 * under the record's id.
	 */
	public void put(LoginInfo loginInfo) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", loginInfo.getId());
			obj.put("onlineTime", loginInfo.getOnlineTime());
			obj.put("loginTime", loginInfo.getLoginTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mEditor.putString(loginInfo.getId(), obj.toString());
		this.commit();
	}

	/**
	 * Removes any key of the allUserInfo file, including a stage value or a record id.
	 */
	public void remove(String key) {
		mEditor.remove(key);
		mEditor.commit();
	}

	public void commit() {
		mEditor.commit();
	}

	/**
	 * Adds or updates a remembered account; disk holds encrypted credentials while the map holds
	 * plain ones.
	 */
	public void put(String username, String password) {
		long time = System.currentTimeMillis();
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", aes_encode(username));
			obj.put("password", aes_encode(password));
			obj.put("logintime", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An existing username keeps its entry but gets the new password and time.
		UserInfo userInfo = userInfoMap.get(username);
		if (userInfo == null) {
			userInfo = new UserInfo(username, password, time);
			userInfoMap.put(username, userInfo);
		} else {
			userInfo.setPassword(password);
			userInfo.setLogintime(time);
		}

		List<UserInfo> userInfoList = getUserInfoList();
		// At most one entry is dropped per call: with six accounts the one at index 5 in sort
		// order is removed from both the map and the file, leaving five.
		if (userInfoList.size() > 5) {
			UserInfo delUser = userInfoList.get(5);
			if (delUser != null) {
				mUserEditor.remove(delUser.getUsername());
				userInfoMap.remove(delUser.getUsername());
			}
		}
		// Written after the trim, so this account's entry is stored even if the trim removed it
		// from the map.
		mUserEditor.putString(username, obj.toString());
		mUserEditor.commit();
	}

	/**
	 * The no-argument constructor binds to the Looper of the thread that constructs the
	 * UserManager; message 1 serves the login record and 2 the tourist record.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Applies the same day rollover as startTimer before persisting the current count.
			if (msg.what == 1) {
				if (loginInfo != null) {
					if (CommonUtils.instance().getCurrentDay() > loginInfo
							.getLoginTime()) {
						loginInfo.resetOnlineTime();
					}
					put(loginInfo);
				}
			} else if (msg.what == 2) {
				// Uses the same offset rule as startTouristTimer, then saves through
				// saveTouristLoginInfo.
				if (touristInfo != null) {
					long fourteenDays = 1209600L;
					if (CommonUtils.instance().getCurrentDay() > touristInfo
							.getLoginTime() + fourteenDays) {
						touristInfo.resetOnlineTime();
					}
					saveTouristLoginInfo();
				}
			}
			super.handleMessage(msg);
		}
	};
}
