/*
 * Builds one JSON request per SDK server operation and hands it to RPC.post, returning the task
 * that call gives back. The operations are account registration, SMS codes, login and logout,
 * identity checks, password and phone changes, order creation, role and stage reports, game config
 * queries and an Alipay request. Every method except alipay fills a fresh JSONObject, adds a
 * millisecond timestamp, then adds a sign computed by CommonUtils over the fields already put.
 * Each call reads YoFiSdkImp's debug flag to choose between the test host and the production host.
 * Any exception while building or posting is printed, logged and turned into a null return, so
 * callers must check for null.
 */
package com.brinefen.sdk.imp.middle.common;

import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.RPC;

import org.json.JSONObject;

/**
 * Holds only static request builders and a log tag, so no instance or call order is needed. Each
 * method is independent and builds its payload from its arguments, CommonUtils and the debug flag.
 */
public class WebAPI {
  /**
   * Used only by the catch blocks, which pass the exception message to Log.d under this tag.
   */
  private static final String LOG_TAG = "WebAPI";

  /**
   * The account argument goes out under the key phone and verifyCode under smsCode, so the server
   * always receives phone-style field names. The result is the task from RPC.post, or null if
   * anything in the try block threw.
   */
  public static RPC.RPCTask register(String account, String password, String verifyCode,
      String deviceId, int channelId, String version, RPC.Callback cb) {
    try {
      JSONObject data = new JSONObject();
      data.put("phone", account);
      data.put("password", password);
      data.put("smsCode", verifyCode);
      // Put before sign so the timestamp is already in the object when getSign reads it.
      data.put("timestamp", System.currentTimeMillis());
      data.put("deviceId", deviceId);
      data.put("channelId", channelId);
      data.put("version", version);
      // realDeviceId is looked up from CommonUtils at call time, separately from the
      // caller-supplied deviceId, so both values travel in the request.
      data.put("realDeviceId", CommonUtils.instance().getIMEI());
      // getSign receives the object as filled so far, so any new field meant to be covered by the
      // signature must be put above this line, not after it.
      data.put("sign", CommonUtils.instance().getSign(data));
      // The debug flag is read on every call rather than cached, so changing it switches the host
      // for all later requests.
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/player/register", data,
            false, cb);
      } else {
        return RPC
            .post("https://api.sdkgate.example/sdk/api/v1/player/register", data, false, cb);
      }
    } catch (Exception e) {
      // Catches every exception raised while building the JSON or inside RPC.post and falls
      // through to the null return below.
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    // A null result tells the caller that building or posting threw, and no task is available to
    // track.
    return null;
  }

  /**
   * Only the phone number and timestamp are signed here: no device, channel or version fields are
   * sent with the SMS request.
   */
  public static RPC.RPCTask getVerifyCode(String account, RPC.Callback cb) {
    try {
      JSONObject data = new JSONObject();
      data.put("phone", account);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/sms/send", data, false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/sms/send", data, false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Every argument is put whatever the login type. With org.json, putting a null value removes the
   * key, so credentials the caller leaves null, such as accessToken or code, are simply absent
   * from the payload.
   */
  public static RPC.RPCTask login(int loginType, String loginName, String password,
      String accessToken, String code, String deviceId, String uid, int channelId,
      String packageName, String version, RPC.Callback cb) {
    try {
      long timestamp = System.currentTimeMillis();
      JSONObject data = new JSONObject();
      data.put("loginType", loginType);
      data.put("timestamp", timestamp);
      data.put("accessToken", accessToken);
      data.put("code", code);
      data.put("deviceId", deviceId);
      data.put("loginName", loginName);
      data.put("password", password);
      data.put("uid", uid);
      data.put("channelId", channelId);
      data.put("version", version);
      data.put("realDeviceId", CommonUtils.instance().getIMEI());
      data.put("packageName", packageName);
      // Signed last, after packageName and realDeviceId, so both are in the object getSign sees.
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/player/login", data, false,
            cb);
      } else {
        return RPC
            .post("https://api.sdkgate.example/sdk/api/v1/player/login", data, false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Ends a session identified only by the access token. The server path used is loginOut.
   */
  public static RPC.RPCTask logout(String accessToken, RPC.Callback cb) {
    try {
      JSONObject data = new JSONObject();
      data.put("accessToken", accessToken);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/playerCenter/loginOut",
            data, false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/playerCenter/loginOut", data,
            false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Sends the real name and ID card number together with the access token, so the caller must
   * already hold a token from login.
   */
  public static RPC.RPCTask identify(String name, String idCard, String accessToken,
      RPC.Callback cb) {
    try {
      JSONObject data = new JSONObject();
      data.put("name", name);
      data.put("idCard", idCard);
      data.put("accessToken", accessToken);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post(
            "https://test.api.sdkgate.example/sdk/api/v1/playerCenter/verification/idCard",
            data, false, cb);
      } else {
        return RPC
            .post("https://api.sdkgate.example/sdk/api/v1/playerCenter/verification/idCard",
                data, false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Resets a password with an SMS code and no access token. The payload matches register's, and
   * only the endpoint differs.
   */
  public static RPC.RPCTask changePassword(String phone, String password, String verifyCode,
      String deviceId, int channelId, String version, RPC.Callback cb) {
    try {
      JSONObject data = new JSONObject();
      data.put("phone", phone);
      data.put("password", password);
      data.put("smsCode", verifyCode);
      data.put("deviceId", deviceId);
      data.put("channelId", channelId);
      data.put("version", version);
      data.put("realDeviceId", CommonUtils.instance().getIMEI());
      // Here the timestamp is put after the device fields. It still comes before the sign line,
      // which is the only ordering the signature step depends on.
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/player/retrievePass", data,
            false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/player/retrievePass", data,
            false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Unlike changePassword, this needs a logged-in access token and the old password, and sends no
   * SMS code or device data.
   */
  public static RPC.RPCTask modifyPassword(String accessToken, String oldPassword,
      String newPassword, RPC.Callback cb) {
    try {
      JSONObject data = new JSONObject();
      data.put("accessToken", accessToken);
      data.put("oldPassword", oldPassword);
      data.put("newPassword", newPassword);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/playerCenter/updatePass",
            data, false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/playerCenter/updatePass", data,
            false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Binds or changes the phone of a logged-in account, identified by accessToken, and confirms the
   * new number with an SMS code.
   */
  public static RPC.RPCTask bindPhone(String accessToken, String phone, String password,
      String verifyCode, String deviceId, RPC.Callback cb) {
    try {
      JSONObject data = new JSONObject();
      data.put("accessToken", accessToken);
      data.put("phone", phone);
      // An empty password leaves the field out of the payload, and therefore out of the signature.
      // A null password throws NullPointerException here, which the catch below turns into a null
      // return.
      if (password.length() > 0) data.put("password", password);
      data.put("smsCode", verifyCode);
      data.put("deviceId", deviceId);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/playerCenter/updatePhone",
            data, false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/playerCenter/updatePhone", data,
            false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Copies PayInfo into server field names: productId goes out as goodsId, productName as
   * goodsName and roleLevel as level. The remaining fields keep their names.
   */
  public static RPC.RPCTask createOrder(String accessToken, PayInfo payInfo, String deviceId,
      String packageName, int channelId, String version, RPC.Callback cb) {
    try {
      long timestamp = System.currentTimeMillis();
      JSONObject data = new JSONObject();
      data.put("accessToken", accessToken);
      // If a PayInfo getter returns null, org.json drops that key rather than sending a null
      // value.
      data.put("amount", payInfo.getAmount());
      data.put("timestamp", timestamp);
      data.put("cpOrderId", payInfo.getCpOrderId());
      data.put("deviceId", deviceId);
      data.put("extraParam", payInfo.getExtraParam());
      data.put("goodsId", payInfo.getProductId());
      data.put("goodsName", payInfo.getProductName());
      data.put("roleId", payInfo.getRoleId());
      data.put("roleName", payInfo.getRoleName());
      data.put("level", payInfo.getRoleLevel());
      data.put("packageName", packageName);
      data.put("serverId", payInfo.getServerId());
      data.put("serverName", payInfo.getServerName());
      data.put("channelId", channelId);
      data.put("version", version);
      // The system field comes from the Constants enum, so every order from this SDK carries the
      // same Android platform value.
      data.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/pay/createOrder", data,
            false, cb);
      } else {
        return RPC
            .post("https://api.sdkgate.example/sdk/api/v1/pay/createOrder", data, false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Reports a newly created role. It takes no callback and sends no deviceId, unlike roleLevel and
   * roleLogin, which both include one.
   */
  public static RPC.RPCTask createRole(String accessToken, GameData gameData, int channelId) {
    try {
      JSONObject data = new JSONObject();
      data.put("accessToken", accessToken);
      data.put("roleCreateTime", gameData.getRoleCreateTime());
      data.put("roleId", gameData.getRoleId());
      data.put("roleName", gameData.getRoleName());
      data.put("serverId", gameData.getServerId());
      data.put("serverName", gameData.getServerName());
      // The role's battle point value is sent under the key score.
      data.put("score", gameData.getBattlePoint());
      data.put("roleLevel", gameData.getRoleLevel());
      data.put("vipLevel", gameData.getVipLevel());
      data.put("channelId", channelId);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        // A null callback means the response is not handed back to any caller code. The returned
        // task is the only handle on the request.
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/report/createRole",
            data, false, null);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/report/createRole", data,
            false, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Sends the same role fields as roleLogin, including deviceId. The two methods differ only in
   * the report endpoint.
   */
  public static RPC.RPCTask roleLevel(String accessToken, GameData gameData, String deviceId,
      int channelId) {
    try {
      JSONObject data = new JSONObject();
      data.put("accessToken", accessToken);
      data.put("deviceId", deviceId);
      data.put("roleCreateTime", gameData.getRoleCreateTime());
      data.put("roleId", gameData.getRoleId());
      data.put("roleName", gameData.getRoleName());
      data.put("serverId", gameData.getServerId());
      data.put("serverName", gameData.getServerName());
      data.put("score", gameData.getBattlePoint());
      data.put("roleLevel", gameData.getRoleLevel());
      data.put("vipLevel", gameData.getVipLevel());
      data.put("channelId", channelId);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      // Like the other report calls, this passes a null callback, so level changes are reported
      // without waiting on the response.
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/report/roleLevel", data,
            false, null);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/report/roleLevel", data, false,
            null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Reports a role entering the game. The payload is identical to roleLevel's, and only the
   * endpoint path tells the two apart.
   */
  public static RPC.RPCTask roleLogin(String accessToken, GameData gameData, String deviceId,
      int channelId) {
    try {
      JSONObject data = new JSONObject();
      data.put("accessToken", accessToken);
      data.put("deviceId", deviceId);
      data.put("roleCreateTime", gameData.getRoleCreateTime());
      data.put("roleId", gameData.getRoleId());
      data.put("roleName", gameData.getRoleName());
      data.put("serverId", gameData.getServerId());
      data.put("serverName", gameData.getServerName());
      data.put("score", gameData.getBattlePoint());
      data.put("roleLevel", gameData.getRoleLevel());
      data.put("vipLevel", gameData.getVipLevel());
      data.put("channelId", channelId);
      data.put("timestamp", System.currentTimeMillis());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/report/roleLogin",
            data, false, null);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/report/roleLogin", data, false,
            null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Reports a game progress stage. The stage number is passed through unchecked, so the server
   * alone decides which values are valid.
   */
  public static RPC.RPCTask gameStage(String customDeviceId, int stage, String appBuildVersion,
      String appVersion, String bundleId, String deviceId, int channelId) {
    try {
      JSONObject data = new JSONObject();
      data.put("customDeviceId", customDeviceId);
      data.put("stage", stage);
      data.put("deviceId", deviceId);
      data.put("appBuildVersion", appBuildVersion);
      data.put("appVersion", appVersion);
      data.put("bundleId", bundleId);
      data.put("channelId", channelId);
      data.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue());
      data.put("timestamp", System.currentTimeMillis());
      // gameStage and sdkStage are the report calls that add realDeviceId from CommonUtils
      // alongside the caller's deviceId and customDeviceId.
      data.put("realDeviceId", CommonUtils.instance().getIMEI());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/report/gameStage",
            data, false, null);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/report/gameStage", data, false,
            null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  /**
   * Builds exactly the same payload as gameStage and posts it to the sdkStage endpoint instead. A
   * change to one payload usually needs the same change in the other.
   */
  public static RPC.RPCTask sdkStage(String customDeviceId, int stage, String appBuildVersion,
      String appVersion, String bundleId, String deviceId, int channelId) {
    try {
      JSONObject data = new JSONObject();
      data.put("customDeviceId", customDeviceId);
      data.put("stage", stage);
      data.put("deviceId", deviceId);
      data.put("appBuildVersion", appBuildVersion);
      data.put("appVersion", appVersion);
      data.put("bundleId", bundleId);
      data.put("channelId", channelId);
      data.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue());
      data.put("timestamp", System.currentTimeMillis());
      data.put("realDeviceId", CommonUtils.instance().getIMEI());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/report/sdkStage",
            data, false, null);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/report/sdkStage", data, false,
            null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  //游戏信息查询接口
  public static RPC.RPCTask getServerState(String packageName, int channelId, String version,
      RPC.Callback cb) {
    // Queries game state by package name, channel and version, adding the system field so the
    // server can tell the platform apart.
    try {
      long timestamp = System.currentTimeMillis();
      JSONObject data = new JSONObject();
      data.put("timestamp", timestamp);
      data.put("packageName", packageName);
      data.put("channelId", channelId);
      data.put("version", version);
      data.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC.post("https://test.api.sdkgate.example/sdk/api/v1/gameConfig/getState",
            data, false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/gameConfig/getState", data,
            false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  //联系方式设置接口
  public static RPC.RPCTask getContact(RPC.Callback cb) {
    // The smallest signed request: only the timestamp goes into the object before getSign, so the
    // signature covers the timestamp alone.
    try {
      long timestamp = System.currentTimeMillis();
      JSONObject data = new JSONObject();
      data.put("timestamp", timestamp);
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC
            .post("https://test.api.sdkgate.example/sdk/api/v1/gameConfig/contact", data,
                false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/gameConfig/contact", data,
            false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  //版本更新
  public static RPC.RPCTask checkUpdate(int channelId, String version, RPC.Callback cb) {
    // Sends the channel, version and platform so the server can compare the installed version
    // against its update settings. The reply goes to cb.
    try {
      long timestamp = System.currentTimeMillis();
      JSONObject data = new JSONObject();
      data.put("timestamp", timestamp);
      data.put("channelId", channelId);
      data.put("version", version);
      data.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue());
      data.put("sign", CommonUtils.instance().getSign(data));
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC
            .post("https://test.api.sdkgate.example/sdk/api/v1/gameConfig/update", data,
                false, cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/gameConfig/update", data,
            false, cb);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }

  //支付宝
  public static RPC.RPCTask alipay(String orderId, RPC.Callback cb) {
    // The only method with no timestamp and no sign. The order id is the whole payload, and it is
    // posted as given.
    try {
      JSONObject data = new JSONObject();
      data.put("orderId", orderId);
      // The same per-call debug check as the other methods picks the host for the Alipay request.
      if (YoFiSdkImp.instance().getIsDebug()) {
        return RPC
            .post("https://test.api.sdkgate.example/sdk/api/v1/pay/alipayApp", data, false,
                cb);
      } else {
        return RPC.post("https://api.sdkgate.example/sdk/api/v1/pay/alipayApp", data, false,
            cb);
      }
    } catch (Exception e) {
      // As elsewhere, a failure while building or posting the request is logged under LOG_TAG, and
      // the method returns null.
      e.printStackTrace();
      Log.d(LOG_TAG, e.getMessage());
    }
    return null;
  }
}
