/*
 * Implements the SDK entry point on Android. It copies app settings from the manifest meta-data
 * into the private SharedPreferences file "YoFiSdk", sets up WeChat and Weibo login, and checks
 * for app updates. It opens SDK screens by starting ContainerActivity, or WebPayView for H5
 * payment, with a FUNCTION_CODE extra. The constructor stores the object in a static field that
 * instance() returns, and callbacks and the broadcast receiver reach it that way. Either
 * initialize or getServerState must run before any getter that reads settings, because that field
 * starts null. Shared state includes the access token, the login and pay callbacks, the floating
 * window and the flags that block login while an update prompt or another login is pending.
 */
package com.brinefen.sdk.imp.middle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.SDKError;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.crash.YoFiHandler;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.web.WebResult;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YoFiSdkImp implements ISDKApi {
    static final String LOG_TAG = "YoFiSdkImp";

    /**
     * Holds the most recently constructed instance; instance() returns null until the constructor
     * has run once.
     */
    private static YoFiSdkImp imp = null;

    /**
     * Public so the WeChat refresh receiver registered in initThirdLogin can re-register the app
     * id through instance().
     */
    public IWXAPI wxApi = null;
    /**
     * Stays null until initialize or getServerState opens the "YoFiSdk" preferences; each getter
     * below that reads it must only be called after one of those.
     */
    private SharedPreferences settings = null;
    /**
     * Set to true only by initializeAnway; initialize declares a local with the same name that
     * reads the persisted YOFI_INITIALIZED flag instead.
     */
    private boolean initialized = false;
    /**
     * Set by login(Activity, cb) and cleared only by resetLoginProcessing, so it blocks every
     * further login until then.
     */
    private boolean isLoginProcessing = false;
    private String externalStorageDirectory = "";
    /**
     * Login time in seconds, written by login(uid, serverId, cb) and used by logout(uid, serverId,
     * cb) to compute the elapsed session time.
     */
    private long currentTime;
    private FloatDialog floatWindow = null;
    private OnLoginCallback loginCallback = null;
    private IFlashCallback payCallback = null;

    /**
     * True once an update screen has been launched by checkUpdate; while true, login refuses to
     * start.
     */
    private boolean isCheckUpdate = false;
    /**
     * Runtime flag that isForceAuthen() ORs with the FORCE_AUTHEN value stored from the manifest.
     */
    private boolean isForceAuthen = false;
    private Activity mainActivity = null;

    private String nickname = "";
    private String accessToken = "";

    /**
     * Registers this object as the static instance, so a later construction replaces the one
     * returned by instance().
     */
    public YoFiSdkImp () {
        imp = this;
    }

    @Override
    public String getVersion() {
        return "V1.0.1";
    }

    @Override
    public String getAppId() {
        return settings.getString("YOFI_APPID", "");
    }

    @Override
    public String getAppKey() {
        return settings.getString("YOFI_APPKEY", "");
    }

    /**
     * Defaults to true when IS_DEBUG was never stored; the first initialize run stores the
     * manifest value, false if the key is absent.
     */
    public Boolean getIsDebug() {
        return settings.getBoolean("IS_DEBUG", true);
    }

    @Override
    public String getWechatAppId() {
        return settings.getString("WECHAT_APPID", "");
    }

    public String getWeiboAppId() {
        return settings.getString("WEIBO_APPID", "");
    }

    public String getQQAppId() {
        return settings.getString("QQ_APPID", "");
    }

    @Override
    public String getAppPrivateKey() {
        return settings.getString("YOFI_PRIVATEKEY", "");
    }

    /**
     * Returns 0 when no channel has been stored, the same value Bundle.getInt gives for a missing
     * YOFI_CHANNEL key.
     */
    @Override
    public int getAppChannel() {
        return settings.getInt("YOFI_CHANNEL", 0);
    }

    @Override
    public String getImei() {
        return settings.getString("YOFI_IMEI", "");
    }

    public String getPackageName() {
        return settings.getString("YOFI_PACKAGENAME", "");
    }

    /**
     * The stored manifest flag takes precedence: when it is true, setIsForceAuthen(false) cannot
     * turn enforcement off; when it is false, the runtime flag decides.
     */
    public boolean isForceAuthen() {
        boolean force = settings.getBoolean("FORCE_AUTHEN", false);
        if (force == true) {
            return true;
        }
        return isForceAuthen;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String name) {
        nickname = name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setIsCheckUpdate(boolean val) {
        isCheckUpdate = val;
    }
    public void setIsForceAuthen(boolean val) { isForceAuthen = val; }

    public OnLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public IFlashCallback getPayCallback() { return payCallback; }

    public void setLoginCallback(OnLoginCallback cb) { loginCallback = cb; }

    public void resetLoginProcessing() {
        isLoginProcessing = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads any key from the SDK preferences and returns an empty string when the key is absent.
     */
    public String getError(String key) {
        return settings.getString(key, "");
    }

    /**
     * Checks the network, makes sure preferences are open, refreshes YOFI_APPID and YOFI_APPKEY
     * from the manifest, then asks the server for its state. The caller always gets onSuccess with
     * a JSON string once the request completes; only a missing network produces onFailed.
     */
    @Override
    public void getServerState(final Activity activity, final IFlashCallback cb) {
        CommonUtils.instance().init(activity);
        if(!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            cb.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }

        if (settings == null) {
            settings = activity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = settings.edit();

        String packageName = activity.getPackageName();
        String versionName = CommonUtils.instance().getAppVersionName(activity);

        // The channel read here is only sent with the request; unlike initialize, this method does
        // not store it in preferences.
        int channel = 0;
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            channel = info.metaData.getInt("YOFI_CHANNEL");
            // YOFI_APPID must be present in the meta-data: getString has no default here, and only
            // NameNotFoundException is caught. Only the app id is trimmed; the key is stored as
            // read.
            String val = info.metaData.getString("YOFI_APPID").trim();
            editor.putString("YOFI_APPID", val);
            val = info.metaData.getString("YOFI_APPKEY");
            editor.putString("YOFI_APPKEY", val);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WebAPI.getServerState(packageName, channel, versionName, new RPC.Callback() {
            @Override
            public void onFailure(int code, String msg) {
                JSONObject obj = new JSONObject();
                // A failed request is reported as state 0 with code 0, the same shape as a
                // successful reply.
                try { // 防止失败无法继续
                    obj.put("code", 0);
                    obj.put("state", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(obj.toString());
            }

            @Override
            public void onSuccess(JSONObject response, Header[] headers) {
                JSONObject obj = new JSONObject();
                // getJSONObject throws before either put when "data" is missing, so the caller
                // then receives "{}"; a missing "state" leaves only code 0 in the result.
                try {
                    JSONObject data = response.getJSONObject("data");

                    obj.put("code", 0);
                    obj.put("state", data.getInt("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(obj.toString());
            }
        });
    }

    /**
     * Returns 0 on success and a nonzero code from the failed step otherwise. Repeat calls after
     * success only re-show the floating window; a persisted YOFI_INITIALIZED flag skips reading
     * the manifest; otherwise the manifest values are read and stored, the crash handler is
     * installed, and third-party login and resources are set up.
     */
    @Override
    public int initialize(Activity activity) {

        // Updated even on repeat calls, so gameStage, sdkStage and checkUpdate use the activity
        // passed most recently.
        mainActivity = activity;
        // 已经初始化完毕
        if (initialized) {
            maybeShowFloat();
            return 0;
        }

        // Both managers are set up before the network check, so they are ready even when this call
        // returns the network error.
        UserManager.instance().init(activity);
        CommonUtils.instance().init(activity);
        Log.v(LOG_TAG, "init start");
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            return WebResult.NETWORK_NOT_ALLOWED.code;
        } else {
            Log.v(LOG_TAG, "network is good");
        }

        // 读取初始化数据
        if (settings == null) {
            settings = activity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }

        // 非首次初始化   加快初始化速度
        boolean initialized = settings.getBoolean("YOFI_INITIALIZED", false);
        // This local shadows the field of the same name: it means the meta-data was stored on an
        // earlier run, so the manifest is not read again and the values already in preferences are
        // used.
        if (initialized) {
            Log.v(LOG_TAG, "second init resource");
            initThirdLogin(activity);
            return initializeAnway(activity, false);
        }

        SharedPreferences.Editor editor = settings.edit();
        Log.v(LOG_TAG, "meta init start");
        // 首次初始化
        try {
            String packageName = activity.getPackageName();
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The three numeric codes returned in this method differ, so the caller can tell which
            // step stopped initialization.
            if (info == null) return 64534;
            if (info.metaData == null) return 64533;
            String val = info.metaData.getString("YOFI_APPID").trim();
            editor.putString("YOFI_APPID", val);
            val = info.metaData.getString("YOFI_APPKEY");
            editor.putString("YOFI_APPKEY", val);
            val = info.metaData.getString("YOFI_PRIVATEKEY");
            editor.putString("YOFI_PRIVATEKEY", val);
            int channel = info.metaData.getInt("YOFI_CHANNEL");
            editor.putInt("YOFI_CHANNEL", channel);
            // Bundle.getBoolean returns false for a missing key, so IS_DEBUG is stored as false
            // when the manifest omits it.
            Boolean debug = info.metaData.getBoolean("IS_DEBUG");
            editor.putBoolean("IS_DEBUG", debug);

            val = info.metaData.getString("WECHAT_APPID");
            editor.putString("WECHAT_APPID", val);

            // The "" default gives an empty string instead of null for a missing key, so trim has
            // a value to work on; WECHAT_APPID above has no default and is stored as read.
            val = info.metaData.getString("WEIBO_APPID", "").trim();
            editor.putString("WEIBO_APPID", val);

            val = info.metaData.getString("QQ_APPID", "").trim();
            editor.putString("QQ_APPID", val);

            // The boxed value comes from a primitive boolean and is never null, so FORCE_AUTHEN is
            // always written, as false when the key is missing.
            Boolean force = info.metaData.getBoolean("FORCE_AUTHEN");
            if (force != null) {
                editor.putBoolean("FORCE_AUTHEN", force);
            }

            String imei = CommonUtils.instance().getUniqueID(activity);
            if (imei != null) {
                editor.putString("YOFI_IMEI", imei);
            }
            // The completion flag goes into the same editor as the values and is committed only at
            // the end; an exception return skips the commit, so the next call reads the manifest
            // again.
            editor.putBoolean("YOFI_INITIALIZED", true);
            editor.putString("YOFI_PACKAGENAME", packageName);

            // crash handler
            YoFiHandler crashHandler = YoFiHandler.getInstance();
            // Only this first-run branch installs the crash handler; the branch taken when
            // YOFI_INITIALIZED is already stored does not call it.
            crashHandler.init(activity);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 64532;
        }
        // Committed before initThirdLogin, whose getters read the WeChat and Weibo app ids from
        // these preferences.
        editor.commit();

        initThirdLogin(activity);

        Log.v(LOG_TAG, "meta init success");
        Log.v(LOG_TAG, "init resource");

        return initializeAnway(activity, true);
    }

    /**
     * Creates the WeChat API object and registers the app id, installs the Weibo SDK with the
     * stored app id, and registers a receiver that re-registers with WeChat whenever WeChat
     * broadcasts a refresh. Every call registers a new receiver on the given activity.
     */
    public void initThirdLogin(Activity activity) {
        // 创建微信APP对象
        wxApi = WXAPIFactory.createWXAPI(activity, getWechatAppId());
        // 将应用的appId注册到微信
        wxApi.registerApp(getWechatAppId());

        //sina
        String weiboAppId = getWeiboAppId();

        // The Weibo auth info takes the app id, a redirect URL and an empty scope string.
        WbSdk.install(activity, new AuthInfo(activity, weiboAppId, "https://api.weibo.com/oauth2/default.html", ""));

        //建议动态监听微信启动广播进行注册到微信
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将应用的appId注册到微信
                YoFiSdkImp.instance().wxApi.registerApp(getWechatAppId());
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void release() {
    }

    /**
     * Prepares the private working directory, marks the SDK initialized and starts the update
     * check; it returns 0 whatever mkdir reports.
     */
    private int initializeAnway(Activity activity, boolean isFirst) {
        // Context.getDir creates the "tmp" directory itself, so a single mkdir is enough for the
        // "YoFi Created" subfolder; the path keeps a trailing slash.
        externalStorageDirectory = activity.getDir("tmp", Context.MODE_PRIVATE).getAbsolutePath() + "/YoFi Created/";
        File file = new File(externalStorageDirectory);
        if (!file.exists()) {
            file.mkdir();
        }
        Log.v(LOG_TAG, "resource init 1");

        initialized = true;

        Log.v(LOG_TAG, "resource init success");

        // 检查新版本
        checkUpdate(activity);
        return 0;
    }

    protected void uploadInstall() {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());

            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadUninstall() {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the object stored by the most recent constructor call, or null if none has been
     * constructed.
     */
    public static YoFiSdkImp instance() {
        return imp;
    }

    /**
     * Only re-shows a window that execute created with code 4; when none exists, nothing happens.
     */
    public void maybeShowFloat() {
        if (floatWindow != null) {
            if (floatWindow.isShowing() == false) {
                floatWindow.show();
            }
        }
    }

    /**
     * Dismisses the window but keeps the reference, so a later maybeShowFloat can show it again.
     */
    @Override
    public void destory(Context context) {
        if (null != floatWindow) {
            floatWindow.dismiss();
        }
    }

    /**
     * The guards run in order: a pending update screen, then missing initialization, then a login
     * already in progress each fail through the callback without opening any screen. Otherwise the
     * callback is stored for the container flow to report to, and ContainerActivity opens with the
     * login function code.
     */
    @Override
    public void login(Activity activity, OnLoginCallback cb) {
        //当更新对话框显示时禁止登录
        if(isCheckUpdate) {
            cb.onLoginFailed(SDKError.ERR_IS_PROCESSING);
            return;
        }
        if (!initialized) {
            cb.onLoginFailed(64532);
            return;
        }
        if (isLoginProcessing) {
            cb.onLoginFailed(64523);
            return;
        }

        isLoginProcessing = true;
        loginCallback = cb;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_LOGIN);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        // Passing 0 for both animations makes the container appear without a transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Uses the stored access token. On success it hides the floating window, reports through the
     * callback stored by login, which must have been called first, and clears the user session;
     * failures are ignored.
     */
    @Override
    public void logout() {
        logout(this.accessToken, new IFlashCallback() {
            @Override
            public void onSuccess(String cbStr) {
                YoFiSdkImp.instance().hideFloat();
                YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(cbStr);
                UserManager.instance().clearSession();
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    public void logout(String token, IFlashCallback cb) {
        LittleApiImp.logout(token, cb);
    }

    /**
     * Decides by user state before any order exists. Example: an authenticated user of age 7 sees
     * the addiction alert; one of age 20 goes straight to ordering. The else branch only checks
     * users who are not authenticated: a tourist while authentication is enforced is sent to
     * certification, and every other user goes on to create an order.
     */
    @Override
    public void pay(Context context, PayInfo payInfo, IFlashCallback cb) {
        // 防沉迷用户不允许充值
        if (UserManager.instance().isAuthened()) {
            if (UserManager.instance().getAge() < 8) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
                bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PAY.getValue());
                // The text is looked up by name in the host app's resources; getIdentifier returns
                // 0 when the name is missing, and getString(0) then throws
                // Resources.NotFoundException.
                String text = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_5", "string", context.getPackageName()));
                bundle.putString("CONTENT", text);
                intent.putExtras(bundle);
                intent.setClass(context, ContainerActivity.class);
                context.startActivity(intent);
                return;
            }
        }

        // 强制实名时未认证的游客需先认证
        else if (UserManager.instance().isTourist() && isForceAuthen()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CERTIFICATION);
            bundle.putBoolean("SHOW_BACK", true);
            bundle.putBoolean("DIRECT_LOGIN", false);
            bundle.putString("ACCESS_TOKEN", accessToken);
            intent.putExtras(bundle);
            intent.setClass(context, ContainerActivity.class);
            context.startActivity(intent);
            return;
        }

        // Stored before the order request so that the payment screens opened below can reach it
        // through getPayCallback.
        payCallback = cb;
        String version = CommonUtils.instance().getAppVersionName(context);
        String payDialogText = context.getResources().getString(context.getResources().getIdentifier("paying", "string", context.getPackageName()));
        final LoadingDialog dialog = new LoadingDialog(context, payDialogText);
        dialog.show();

        LittleApiImp.createOrder(accessToken, payInfo, version, new RPC.Callback() {
            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();
                // The listed order errors open the addiction alert, with a message chosen by code:
                // 901 uses alert 1, 902 alert 2, 905 and 906 alert 4, 907 alert 14, 908 alert 15,
                // and 900 keeps the default alert 5. Any other code shows the server message in a
                // toast.
                if(code == WebResult.ORDER_ERROR_900.code ||
                        code == WebResult.ORDER_ERROR_901.code ||
                        code == WebResult.ORDER_ERROR_902.code ||
                        code == WebResult.ORDER_ERROR_905.code ||
                        code == WebResult.ORDER_ERROR_906.code ||
                        code == WebResult.ORDER_ERROR_907.code ||
                        code == WebResult.ORDER_ERROR_908.code) {
                    String text = context.getResources().getString(context.getResources()
                            .getIdentifier("addiction_alert_5","string", context.getPackageName()));
                    if (code == WebResult.ORDER_ERROR_901.code) {
                        text = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_1","string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_902.code) {
                        text = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_2","string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_905.code || code == WebResult.ORDER_ERROR_906.code) {
                        text = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_4","string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_907.code) {
                        text = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_14","string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_908.code) {
                        text = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_15","string", context.getPackageName()));
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_ADDICTION_ALERT);
                    bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PAY.getValue());
                    bundle.putString("CONTENT", text);
                    intent.putExtras(bundle);
                    intent.setClass(context, ContainerActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(JSONObject response, Header[] headers) {
                // These defaults remain when parsing fails part way. Example: a reply without
                // "code" throws at once, so code stays 0 and orderId stays "", and the success
                // path below runs with an empty order id.
                int code = 0;
                String orderId = "";
                int h5 = 0;
                int sandbox = 0;
                try {
                    code = response.getInt("code");
                    JSONObject data = response.getJSONObject("data");
                    if(data.has("orderId")) {
                        orderId = data.getString("orderId");
                    }
                    if(data.has("alipayH5")) {
                        h5 = data.getInt("alipayH5");
                    }
                    if(data.has("isSandbox")) {
                        sandbox = data.getInt("isSandbox");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();

                if(code == 0) {
                    // An alipayH5 value of 1 opens WebPayView with only the order id. Any other
                    // value opens the container's pay screen with the sandbox flag, the PayInfo
                    // parcel and the order id.
                    if(h5 == 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, WebPayView.class);
                        bundle.putString("APP_ORDER_ID", orderId);
                        bundle.putBoolean("BOTH_H5", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_PAY);
                        bundle.putInt("SANDBOX", sandbox);
                        bundle.putParcelable("PAY_INFO", payInfo);
                        bundle.putString("APP_ORDER_ID", orderId);
                        intent.putExtras(bundle);
                        intent.setClass(context, ContainerActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    // A nonzero server code shows the server's "msg" in a toast; if "msg" is
                    // missing, only the stack trace is printed.
                    try {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void submitGameData(GameData data, int type) {
        // Dispatches on the submit type; any type other than create, login or level-up sends
        // nothing.
        if(type == Constants.SUBMIT_TYPE.CREATE.getValue()) {
            LittleApiImp.createRole(accessToken, data);
        } else if(type == Constants.SUBMIT_TYPE.LOGIN.getValue()) {
            LittleApiImp.roleLogin(accessToken, data);
        } else if(type == Constants.SUBMIT_TYPE.LEVELUP.getValue()) {
            LittleApiImp.roleLevel(accessToken, data);
        }
    }

    // stage 关卡标识
    @Override
    public void gameStage(int stage) {
        // Requires initialize to have set the activity, and reports only stages above the stored
        // one. Example: with stage 3 stored, calls with 2 or 3 do nothing; a call with 5 sends 5
        // and stores it right after the request is issued.
        if (mainActivity == null) {
            return;
        }

        if (stage <= UserManager.instance().getGameStage()) {
            return;
        }

        String version = CommonUtils.instance().getAppVersionCode(mainActivity);
        String versionName = CommonUtils.instance().getAppVersionName(mainActivity);

        LittleApiImp.gameStage(stage, version, versionName);
        UserManager.instance().setGameStage(stage);
    }

    /**
     * Same rule as gameStage, but it keeps its own counter through getSdkStage and setSdkStage, so
     * game and SDK stages never affect each other.
     */
    public void sdkStage(int stage) {
        if (mainActivity == null) {
            return;
        }

        if (stage <= UserManager.instance().getSdkStage()) {
            return;
        }

        String version = CommonUtils.instance().getAppVersionCode(mainActivity);
        String versionName = CommonUtils.instance().getAppVersionName(mainActivity);

        LittleApiImp.sdkStage(stage, version, versionName);
        UserManager.instance().setSdkStage(stage);
    }

    @Override
    public void bindPhone(Activity activity, Intent intent, IFlashCallback cb) {
        // Opens the container with function code 9 and the caller's extras.
        openView(activity, intent, 9, cb);
    }

    @Override
    public void checkFcm(Activity activity, Intent intent, IFlashCallback cb) {
        // Opens the container with function code 12 and the caller's extras.
        openView(activity, intent, 12, cb);
    }

    /**
     * The caller's extras are copied first, so the FUNCTION_CODE and ACCESS_TOKEN written
     * afterwards replace any extras with the same names. The callback fires as soon as the
     * activity is started, not when that screen finishes.
     */
    private void openView(Activity activity, Intent data, int functionCode, IFlashCallback cb) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (data != null && data.getExtras() != null) {
            bundle.putAll(data.getExtras());
        }
        bundle.putInt("FUNCTION_CODE", functionCode);
        bundle.putString("ACCESS_TOKEN", accessToken);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        cb.onSuccess("");
    }

    @Override
    public void submitName(Activity activity, Intent intent, IFlashCallback cb) {}

    @Override
    public void openCommunity(Activity activity, Intent intent) {}

    @Override
    public void checkRight(Activity activity) {}

    /**
     * Runs on the UI thread because it creates, shows and dismisses a dialog. The intent must
     * carry extras, since they are read without a null check; codes other than 4 and 5 do nothing
     * and never call the callback.
     */
    @Override
    public void execute(final Activity activity, final Intent intent, final IFlashCallback cb) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = intent.getExtras();
                int code = bundle.getInt("FUNCTION_CODE");
                // 4: 显示悬浮窗
                if (code == 4) {
                    // Created once, with the activity from the first code-4 call; later calls
                    // reuse it and only replace its token.
                    if (floatWindow == null) {
                        floatWindow = new FloatDialog(activity, 1, 0.55f);
                    }

                    String token = bundle.getString("ACCESS_TOKEN");
                    floatWindow.setAccessToken(token);
                    int gravity = bundle.getInt("GRAVITY");
                    // A GRAVITY of 0, which is also what a missing extra reads as, updates the
                    // token without showing the window.
                    if (gravity != 0) {
                        if (floatWindow.isShowing() == true) {
                        } else {
                            floatWindow.show();
                        }
                    }
                    cb.onSuccess("");
                // 5: 关闭悬浮窗
                } else if (code == 5) {
                    if (floatWindow != null) {
                        if (floatWindow.isShowing() == true) {
                            floatWindow.dismiss();
                        }
                        // Dropping the reference makes the next code-4 call build a fresh window.
                        floatWindow = null;
                    }
                    cb.onSuccess("");
                }
            }
        });
    }

    /**
     * The reference is cleared only when the window was showing; a hidden window is kept, so
     * maybeShowFloat can show it later.
     */
    public void hideFloat() {
        if (floatWindow != null) {
            if(floatWindow.isShowing() == true) {
                floatWindow.dismiss();
                floatWindow = null;
            }
        }
    }

    @Override
    public void loading(IFlashCallback cb) {
        try {
            // Each of these tracking methods starts from the app id, device id and channel stored
            // during initialization; timestamps are in seconds.
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void active(String uid, String serverId, IFlashCallback cb) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());
            params.put("user_id", uid);
            params.put("gateway", serverId);
            params.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole(String uid, String serverId, IFlashCallback cb) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());
            params.put("user_id", uid);
            params.put("gateway", serverId);
            params.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(String uid, String serverId, IFlashCallback cb) {
        try {
            // Stored in seconds so the matching logout can compute the session length.
            currentTime = System.currentTimeMillis()/1000;
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());
            params.put("user_id", uid);
            params.put("gateway", serverId);
            params.put("timestamp", currentTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(String uid, String serverId, IFlashCallback cb) {
        try {
            long timestamp = System.currentTimeMillis()/1000;
            // Example: login at 1000 s and logout at 1600 s give an elapse of 600; with no login
            // in this process, currentTime is 0 and elapse equals the whole timestamp.
            long before = timestamp - currentTime;
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());
            params.put("user_id", uid);
            params.put("gateway", serverId);
            params.put("timestamp", timestamp);
            params.put("elapse", before);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void level(String uid, String serverId, String level, IFlashCallback cb) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", this.getAppId());
            params.put("imei", this.getImei());
            params.put("channel", this.getAppChannel());
            params.put("user_id", uid);
            params.put("gateway", serverId);
            params.put("timestamp", System.currentTimeMillis() / 1000);
            params.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app id straight from the manifest instead of preferences, so it does not depend on
     * initialize having stored it.
     */
    @Override
    public void error(Context context, String error, IFlashCallback cb) {
        String appId = null;
        String packageName = context.getPackageName();

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info == null) Log.v(LOG_TAG, "meta init 2");
            if (info.metaData == null) Log.v(LOG_TAG, "meta init 3");
            appId = info.metaData.getString("YOFI_APPID").trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Device name and phone model both come from Build.MODEL, so the two fields carry the same
        // value.
        String deviceName = Build.MODEL;
        String phoneVersion = Build.VERSION.RELEASE;
        String phoneModel = Build.MODEL;
        try {
            JSONObject params = new JSONObject();
            params.put("appId", appId);
            params.put("deviceName", deviceName);
            params.put("phoneVersion", phoneVersion);
            params.put("phoneModel", phoneModel);
            params.put("log", error);
            params.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at the end of initialization. No update needed, or a failed request, leaves login
     * allowed. Any other "need" value opens the update screen with that type and the download URL
     * and sets isCheckUpdate, which then blocks login until setIsCheckUpdate(false) or a later
     * check clears it.
     */
    private void checkUpdate(final Context context) {
        // The version is read from mainActivity, while the update screen is started from the
        // context argument; initialize passes the same activity for both.
        String nowVersion = CommonUtils.instance().getAppVersionName(mainActivity);
        int channelId = getAppChannel();

        WebAPI.checkUpdate(channelId, nowVersion, new RPC.Callback() {
            @Override
            public void onFailure(int code, String msg) {
                isCheckUpdate = false;
            }

            @Override
            public void onSuccess(JSONObject response, Header[] headers) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    int need = data.getInt("need");
                    //无需更新
                    if(need == Constants.UPDATE_TYPE.NONE.getValue()) {
                        isCheckUpdate = false;
                    } else {//非强制更新 存在强制更新
                        String url = data.getString("url");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CHECK_UPDATE);
                        bundle.putInt("UPDATE_TYPE", need);
                        bundle.putString("DOWNLOAD_URL", url);
                        intent.putExtras(bundle);
                        intent.setClass(context, ContainerActivity.class);
                        context.startActivity(intent);
                        isCheckUpdate = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
