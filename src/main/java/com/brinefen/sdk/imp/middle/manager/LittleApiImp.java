/*
 * Static bridge between the SDK's account, payment and statistics flows and WebAPI. Each method
 * reads device and app details (IMEI, app channel, package name) from the YoFiSdkImp singleton at
 * call time, adds them to the caller's arguments and issues one WebAPI call. Passwords pass
 * through CommonUtils.getPassword before they are sent. Replies are mostly handed to the caller's
 * RPC.Callback unchanged, with logging for the login and order calls. Logout alone maps the reply
 * onto an IFlashCallback, and the role and statistics calls take no callback at all.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.SDKError;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONObject;

public class LittleApiImp {

    /**
     * Tag under which the login, logout and order outcomes are logged.
     */
    static final String LOG_TAG = "LittleApi";

    /**
     * Registers a phone account. Only the password is transformed; the phone number and check code
     * go out as given.
     */
    public static void register(String cellPhone, String password, String checkCode, String version, final RPC.Callback
            cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        // The wrapper only relays, so both outcomes reach cb with the server's own code and
        // message; cb is final so the anonymous class can capture it.
        WebAPI.register(cellPhone, CommonUtils.instance().getPassword(password), checkCode, imei, appChannel, version,
                new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        cb.onSuccess(result, headers);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        cb.onFailure(code, errMsg);
                    }
                });
    }


    /**
     * The five login methods share WebAPI.login's positional slots and fill unused ones with empty
     * strings, so moving an argument to another slot changes what the server receives.
     */
    public static void touristLogin(String id, String accessToken, String version, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // Tourist login puts id and accessToken in the second and third slots, the same ones phone
        // login uses for the number and password.
        WebAPI.login(Constants.LOGIN_TYPE.TOURIST.getValue(), id, accessToken, "", "", imei, "", appChannel, packageName,
                version, new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        Log.e(LOG_TAG, "Tourist Login Success");

                        cb.onSuccess(result, headers);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        Log.e(LOG_TAG, "Tourist Login Failed");

                        cb.onFailure(code, errMsg);
                    }
                });
    }

    public static void wechatLogin(String account, String version, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // The WeChat account goes in the fifth slot; every other credential slot is empty.
        WebAPI.login(Constants.LOGIN_TYPE.WECHAT.getValue(), "", "", "", account, imei, "", appChannel, packageName, version,
                new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        Log.e(LOG_TAG, "Wechat Login Success");

                        cb.onSuccess(result, headers);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        Log.e(LOG_TAG, "Wechat Login Failed");

                        cb.onFailure(code, errMsg);
                    }
                });
    }

    public static void weiboLogin(String accessToken, String id, String version, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // Weibo fills two slots: accessToken fourth and id seventh, the one slot no other login
        // here uses.
        WebAPI.login(Constants.LOGIN_TYPE.WEIBO.getValue(), "", "", accessToken, "", imei, id, appChannel, packageName, version,
                new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        Log.e(LOG_TAG, "Weibo Login Success");

                        cb.onSuccess(result, headers);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        Log.e(LOG_TAG, "Weibo Login Failed");

                        cb.onFailure(code, errMsg);
                    }
                });
    }

    public static void qqLogin(String token, String version, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // QQ reuses the fourth slot for its token, like Weibo's access token, but leaves the
        // seventh empty.
        WebAPI.login(Constants.LOGIN_TYPE.QQ.getValue(), "", "", token, "", imei, "", appChannel, packageName, version,
                new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        Log.e(LOG_TAG, "QQ Login Success");

                        cb.onSuccess(result, headers);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        Log.e(LOG_TAG, "QQ Login Failed");

                        cb.onFailure(code, errMsg);
                    }
                });
    }

    public static void phoneLogin(String cellPhone, String password, String version, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // Only the password goes through getPassword; the phone number is sent as typed.
        WebAPI.login(Constants.LOGIN_TYPE.PHONE.getValue(), cellPhone, CommonUtils.instance().getPassword(password), "", "", imei, "",
                appChannel, packageName, version, new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        Log.e(LOG_TAG, "Phone Login Success");
                        cb.onSuccess(result, headers);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        Log.e(LOG_TAG, "Phone Login Failed");
                        cb.onFailure(code, errMsg);
                    }
                });

    }

    /**
     * Unlike the other calls, logout reports through IFlashCallback and reduces every outcome to
     * either success with an empty string or ERR_HTTP_REQUEST.
     */
    public static void logout(String accessToken, final IFlashCallback cb) {
        WebAPI.logout(accessToken, new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject result, Header[] headers) {
                // A reply that arrives but carries an error key still counts as failure, so a
                // server-side rejection and a network failure look the same to the caller.
                if (result.has("error")) {
                    cb.onFailed(SDKError.ERR_HTTP_REQUEST);
                } else {
                    cb.onSuccess("");
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                Log.e(LOG_TAG, "Logout Failed");
                // The transport code and message are dropped here; only the fixed SDK error
                // reaches cb.
                cb.onFailed(SDKError.ERR_HTTP_REQUEST);
            }
        });
    }

    /**
     * Sends the name and ID for identity verification along with the session token; no device
     * details are added.
     */
    public static void identify(String name, String id, String accessToken, final RPC.Callback cb) {
        WebAPI.identify(name, id, accessToken, new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject result, Header[] headers) {
                cb.onSuccess(result, headers);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                cb.onFailure(code, errMsg);
            }
        });
    }

    /**
     * Resets the password by phone number and check code, without a session token, sending IMEI
     * and channel as register does.
     */
    public static void changePassword(String cellPhone, String password, String checkCode, String version, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.changePassword(cellPhone, CommonUtils.instance().getPassword(password), checkCode, imei, appChannel, version, new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject result, Header[] headers) {
                cb.onSuccess(result, headers);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                cb.onFailure(code, errMsg);
            }
        });
    }

    /**
     * The old and the new password both go through the same getPassword step, so the server
     * receives them in one form.
     */
    public static void modifyPassword(String accessToken, String oldPwd, String newPwd, final RPC.Callback cb) {
        WebAPI.modifyPassword(accessToken, CommonUtils.instance().getPassword(oldPwd), CommonUtils.instance().getPassword(newPwd), new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject result, Header[] headers) {
                cb.onSuccess(result, headers);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                cb.onFailure(code, errMsg);
            }
        });

    }

    /**
     * Links a phone number and password to the account behind accessToken; only the IMEI is added,
     * not the channel or version.
     */
    public static void bindPhone(String accessToken, String cellPhone, String password, String checkCode, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        WebAPI.bindPhone(accessToken, cellPhone, CommonUtils.instance().getPassword(password), checkCode, imei,
                new RPC.Callback() {
                    @Override
                    public void onSuccess(JSONObject result, Header[] headers) {
                        cb.onSuccess(result, headers);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        cb.onFailure(code, errMsg);
                    }
                });
    }


    /**
     * Creates a payment order on the server from PayInfo plus the device and app details; the
     * reply goes to cb untouched apart from logging.
     */
    public static void createOrder(String accessToken, PayInfo pInfo, String version, final RPC.Callback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.createOrder(accessToken, pInfo, imei, packageName, appChannel, version, new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject result, Header[] headers) {
                Log.e(LOG_TAG, "Create Order Success");
                cb.onSuccess(result, headers);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                Log.e(LOG_TAG, "Create Order Failed");

                cb.onFailure(code, errMsg);
            }
        });
    }

    /**
     * Requests Alipay payment data for an existing order by its ID; no device details are added.
     */
    public static void alipay(String orderId, final RPC.Callback cb) {
        WebAPI.alipay(orderId, new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject result, Header[] headers) {
                cb.onSuccess(result, headers);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                cb.onFailure(code, errMsg);
            }
        });
    }

    /*
    游戏接口信息
     */
    public static void createRole(String accessToken, GameData gameData) {
        // The role reports take no callback, so the caller never learns whether the server
        // accepted them. Role creation sends the channel but not the IMEI.
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.createRole(accessToken, gameData, appChannel);
    }

    public static void roleLogin(String accessToken, GameData gameData) {
        // Role login and level reports add the IMEI as well as the channel.
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLogin(accessToken, gameData, imei, appChannel);
    }

    public static void roleLevel(String accessToken, GameData gameData) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLevel(accessToken, gameData, imei, appChannel);
    }

    /*
    统计信息
     */
    public static void gameStage(int status, String buildVersion, String version) {
        // gameStage and sdkStage differ only in the WebAPI call they make; both send an empty
        // first argument, the status, both version strings and the device details, with no
        // callback.
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.gameStage("", status, buildVersion, version, packageName, imei, appChannel);
    }

    public static void sdkStage(int status, String buildVersion, String version) {
        String imei = YoFiSdkImp.instance().getImei();
        int appChannel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.sdkStage("", status, buildVersion, version, packageName, imei, appChannel);
    }
}
