package com.brinefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;

/**
 * yofi sdk接口
 */
public class YoFiSDK {
	/**
	 * 返回当前sdk版本号
	 * @return (String)返回当前sdk版本号
	 */
	public static String getVersion() {
		return SDKLoader.instance().getSDK().getVersion();
	}
	/**
	 * 返回游戏应用id(String)
	 */
	public static String getAppId() {
		return SDKLoader.instance().getSDK().getAppId();
	}
	/**
	 * 返回游戏应用密钥(String)
	 */
	public static String getAppKey() {
		return SDKLoader.instance().getSDK().getAppKey();
	}
	/**
	 * 返回支付验签密钥(String)
	 */
	public static String getAppPrivateKey() {
		return SDKLoader.instance().getSDK().getAppPrivateKey();
	}
	/**
	 * 返回第三方微信id(String)
	 */
	public static String getWechatAppId() {
		return SDKLoader.instance().getSDK().getWechatAppId();
	}
	/**
	 * 返回游戏应用渠道号(int)
	 */
	public static int getAppChannel() {
		return SDKLoader.instance().getSDK().getAppChannel();
	}
	/**
	 * 返回手机IMEI信息(String)
	 */
	public static String getImei() {
		return SDKLoader.instance().getSDK().getImei();
	}
	/**
	 * 返回手机型号信息(String)
	 */
	public static String getModel() {
		return SDKLoader.instance().getSDK().getModel();
	}
	/**
	 * 返回手机系统信息(String)
	 */
	public static String getOS() {
		return SDKLoader.instance().getSDK().getOS();
	}
	
	/**
	 * 请求服务器状态
	 * @param activity 使用sdk的activity
	 * @param cb sdk执行的回调
	 */
	public static void getServerState(Activity activity,IFlashCallback cb){
		if(SDKLoader.instance().getSDK()==null){
			cb.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().getServerState(activity, cb);
		}
	}
	
	/**
	 * 初始化sdk
	 * @param activity 当前的activity
	 * @param cb sdk执行的回调
	 */
	public static void init(Activity activity, IFlashCallback cb){
		// CommonUtils must be set up with the activity before the network check and before
		// initialize.
		CommonUtils service = CommonUtils.instance();
		service.init(activity);
		// Without a network this fails at once with ERR_NETWORK and initialize is never called.
		if(service.isNetWorkActive()){
			int ret = SDKLoader.instance().getSDK().initialize(activity);
			if(ret!=SDKError.SUCCESS){
				cb.onFailed(ret);
			}else{
				// Stage 10 is the init stage from the gameStage list. It is recorded only after
				// initialize returns SUCCESS.
				YoFiSdkImp.instance().sdkStage(10);
				// Success carries an empty string.
				cb.onSuccess("");
			}
		}else{
			cb.onFailed(SDKError.ERR_NETWORK);
		}
	}
	
	/**
	 * 注销登录用户
	 */
	public static void logout(){
		SDKLoader.instance().getSDK().logout();
	}
	
	/**
	 * 登陆游戏应用
	 * @param activity 使用sdk的activity
	 * @param cb sdk执行的回调
	 */
	public static void login(Activity activity,OnLoginCallback cb){
		if(SDKLoader.instance().getSDK()==null){
			cb.onLoginFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().login(activity, cb);
		}
	}
	
	/**
	 * 请求支付接口
	 * @param context 上下文当前的activity
	 * @param info 支付信息
	 * @param cb 支付回调
	 */
	public static void pay( Context context, PayInfo info, IFlashCallback cb ) {
		// Takes any Context, unlike the other entry points, which take an Activity.
		if( SDKLoader.instance().getSDK() == null ) {
			cb.onFailed( SDKError.ERR_NULL_SDK );
		} else {
			SDKLoader.instance().getSDK().pay( context, info, cb );
		}
	}
	
	/**
	 * 提交游戏数据
	 * @param data 游戏数据
	 * @param type 提交类型
	 */
	public static void submitGameData(GameData data,int type){
		SDKLoader.instance().getSDK().submitGameData( data , type);
	}
	
	/**
	 * 游戏阶段数据
	 * @param stage
	 *         <p> 10 - 初始化阶段
	 *         <p> 20 - 准备登陆阶段
	 *         <p> 25 - 登陆注册阶段
	 *         <p> 27 - 绑定手机  
	 *         <p> 29 - 确认身份
	 *         <p> 30 - 启动连接游戏线程阶段
	 *         <p> 50 - 点击游戏中切换账号按钮
	 *         <p> 70 - 请求创建角色信息
	 *         <p> 80 - 进入游戏主界面
	 *         <p> 90 - 使用游戏退出按钮
	 *         <p>　100 - 实名验证过程
	 *         <p>　500 - 充值接口调用
	 */
	public static void gameStage(int stage){
		SDKLoader.instance().getSDK().gameStage(stage);
	}
	
	/**
	 * 绑定手机号码
	 * @param activity 上下文当前的activity
	 * @param intent activity通信信息
	 * @param cb sdk执行的回调
	 */
	public static void bindPhone(Activity activity, Intent intent, IFlashCallback cb){
		if(SDKLoader.instance().getSDK()==null){
			cb.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().bindPhone(activity, intent, cb);
		}
	}
	
	/**
	 * 防沉迷系统
	 * @param activity 上下文当前的activity
	 * @param intent activity通信信息
	 * @param cb sdk执行的回调
	 */
	public static void identity(Activity activity, Intent intent, IFlashCallback cb){
		if(SDKLoader.instance().getSDK()==null){
			cb.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().checkFcm(activity, intent, cb);
		}
	}
	
	
	/**
	 * 载入监听类
	 * @param activity 上下文当前的Activity
	 * @param intent activity通信信息
	 * @param callback 处理回调
	 */
	public static void execute(Activity activity, Intent intent, IFlashCallback callback){
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().execute(activity, intent, callback);
		}
	}
	
	/**
	 * 启动活动监听
	 * @param callback 信息回调
	 */
	public static void loading(final IFlashCallback callback){
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().loading(callback);
		}
	}
	
	/**
	 * 激活用户client
	 * @param userId 激活用户ID
	 * @param subId 小区域ID
	 * @param callback 回调
	 */
	public static void active(String userId,String subId,IFlashCallback callback){
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().active(userId, subId, callback);
		}
	}
	
	/**
	 * 创建角色
	 * @param userId 用户ID
	 * @param subId 小区域ID
	 * @param callback 回调
	 */
	public static void createRole(String userId,String subId,IFlashCallback callback){
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().createRole(userId, subId, callback);
		}
	}
	
	/**
	 * 登陆用户client
	 * @param userId 用户ID
	 * @param subId 小区域ID
	 * @param callback 回调
	 */
	public static void login(String userId,String subId,IFlashCallback callback){
		// Overload of the account login above. This one takes user and area IDs and reports
		// through IFlashCallback.
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().login(userId, subId,callback);
		}
	}
	
	/**
	 * 注销用户client
	 * @param userId 用户ID
	 * @param subId 小区域ID
	 * @param callback 回调
	 */
	public static void dataLogout(String userId,String subId,IFlashCallback callback){
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			// Uses the SDK's three-argument logout, which is separate from the no-argument logout
			// that signs out the account.
			SDKLoader.instance().getSDK().logout(userId, subId,callback);
		}
	}
	
	/**
	 * 上报用户等级
	 * @param userId 用户ID
	 * @param subId 小区域ID
	 * @param level 等级
	 * @param callback 回调
	 */
	public static void level(String userId,String subId,String level,IFlashCallback callback){
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().level(userId, subId,level,callback);
		}
	}
	
	/**
	 * 错误上报
	 * @param activity (Context)当前运行上下文
	 * @param error (String)错误信息
	 * @param callback (IFlashCallback)回调接口
	 */
	public static void error(Context activity,String error,IFlashCallback callback){
		// Sets up CommonUtils with the given context first, so an error can be reported even when
		// init was never called.
		CommonUtils.instance().init(activity);
		if(SDKLoader.instance().getSDK()==null){
			callback.onFailed(SDKError.ERR_NULL_SDK);
		}else{
			SDKLoader.instance().getSDK().error(activity,error,callback);
		}
	}
	//-----------------------------------------------------------------------------------------
}
