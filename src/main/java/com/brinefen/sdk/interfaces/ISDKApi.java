package com.brinefen.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

/**
 * Two login and two logout overloads exist: an Activity or no-argument form, and an account-based
 * form taking credentials or a token. Implementers must supply all four.
 */
public interface ISDKApi {

    String getAppKey();

    String getAppId();

    /**
     * Unlike the other app identifiers, the channel is an int, not a String.
     */
    int getAppChannel();

    String getAppPrivateKey();

    String getVersion();

    String getModel();

    String getOS();

    String getWechatAppId();

    public String getImei();


    /**
     * CP 获取 初始化
     * @param context
     */
    public int initialize(Activity context);


    /**
     * The server state comes back only through the callback, not as a return value.
     */
    public void getServerState(Activity context, IFlashCallback callback);

    /**
     * CP 获取 登录
     * @param context
     * @param callback
     */
    public void login(Activity context , OnLoginCallback callback);

    /**
     * SDK 支付接口
     * @param context
     * @param info
     * @param callback
     */
    public void pay(Context context ,  PayInfo info , IFlashCallback callback);


    /**
     * SDK 运行接口
     * @param context
     * @param data
     * @param callback
     */
    public void execute(Activity context , Intent data, IFlashCallback callback);


    /**
     * SDK 绑定手机接口
     * @param data
     * @param callback
     */
    public void bindPhone(Activity context,Intent data,IFlashCallback callback);

    /**
     * SDK 提交数据
     * @param data
     */
    public void submitGameData(GameData data, int type);


    /**
     * 设置游戏不同阶段
     * @param stage
     */
    public void gameStage(int stage);


    /**
     * This logout takes no arguments and reports nothing. The account and token overload below
     * reports its outcome through a callback.
     */
    public void logout();


    /**
     * SDK 销毁
     */
    public void destory(Context context);


    /**
     * 查询版权
     */
    public void checkRight(Activity context);

    public void loading(IFlashCallback callback);


    /**
     *  SDK 登录接口
     * @param account
     * @param password
     */
    public void login(String account,String password,IFlashCallback callback);


    /**
     * 注销接口
     * @param callback
     */
    public void logout(String account, String token, IFlashCallback callback);


    /**
     * 上传Error
     */
    public void error(Context context, String errorMsg, IFlashCallback callback);


    public void active(String content, String filePath, IFlashCallback callback);



    public void checkFcm(Activity context , Intent data, IFlashCallback callback);


    // 提交名字
    public void submitName(Activity context , Intent data, IFlashCallback callback);


    public void createRole(String roleId, String serverId ,IFlashCallback callback);


    /**
     * level and existTime are Strings, so callers must format numbers before passing them.
     */
    public void level(String roleId , String level , String existTime,IFlashCallback callback);

    public void openCommunity(Activity activity ,Intent data);
}
