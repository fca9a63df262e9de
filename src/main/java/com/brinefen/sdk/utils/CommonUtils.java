/*
 * Gathers device and app facts for the SDK and builds request signatures and MD5 digests. The
 * shared instance needs init with a Context before isNetWorkActive or getIMEI, which read the
 * stored context; the other readers take their Context as an argument. getSign and getPassword
 * both end in md5, and getCurrentDay gives today's local midnight in seconds.
 */
package com.brinefen.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brinefen.sdk.YoFiSDK;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 设备、版本、签名等工具
 */
public class CommonUtils {
	private static CommonUtils imp = null;
	private Context context;

	public static CommonUtils instance() {
		if (imp == null) {
			imp = new CommonUtils();
		}
		return imp;
	}

	public void init(Context context) {
		// Keeps the application context rather than the given one, so holding it does not keep an
		// Activity alive.
		this.context = context.getApplicationContext();
	}

	public boolean isNetWorkActive() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active, and also when one exists but is not connected.
		return info != null && info.isConnected();
	}

	private PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing package gives null, which both version getters turn into an empty string.
		return null;
	}

	public String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public String getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is absent or empty, a name-based UUID of build fingerprint plus model is
		// used, so the same device build always gets the same id.
		if (id == null || id.length() == 0) {
			id = UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.MODEL).getBytes(StandardCharsets.UTF_8)).toString();
		}
		return id;
	}

	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// Any failure, such as a missing phone-state permission, gives an empty string instead
			// of an exception.
			return "";
		}
	}

	/**
	 * 密码不以明文发送
	 */
	public String getPassword(String password) {
		return md5(password);
	}

	public String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff prints each byte as two hex digits, e.g. byte -1 becomes ff,
				// so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 签名：appKey + 按key排序的key和value + appKey，再取md5
	 */
	public String getSign(JSONObject params) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		// Sorting makes the signature independent of key order; e.g. {b:2, a:1} with appKey K
		// signs md5("Ka1b2K").
		Collections.sort(keys);
		String appKey = YoFiSDK.getAppKey();
		StringBuilder sb = new StringBuilder(appKey);
		for (String key : keys) {
			sb.append(key).append(params.opt(key));
		}
		sb.append(appKey);
		return md5(sb.toString());
	}

	/**
	 * 今天零点的时间戳（秒）
	 */
	public long getCurrentDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Calendar uses the default time zone, so changing that zone moves the midnight returned.
		return calendar.getTimeInMillis() / 1000;
	}
}
