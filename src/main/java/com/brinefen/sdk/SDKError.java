/*
 * Integer result codes handed to the SDK's failure callbacks: SUCCESS is zero, and each error code
 * is a negative value between -1000 and -1013.
 */
package com.brinefen.sdk;

/**
 * SDKLoader's update path does not use these constants; it reports its own numeric codes.
 */
public class SDKError {
	/*
	 * 登陆结果返回码
	 */
	/** 成功 */
	public static final int SUCCESS = 0;
	/** 网络异常，请检查您的网络 */
	public static final int ERR_NETWORK = -1000;
	/** 初始化配置错误，程序未配置应用ID或应用密钥 */
	public static final int ERR_MISSING_APPINFO = -1002;
	/** 程序未配置版本号 */
	public static final int ERR_MISSING_METADATA = -1003;
	/** sdk未初始化 */
	public static final int ERR_NOT_INITIALIZED = -1004;
	/** 用户取消 */
	public static final int ERR_USERCANCEL = -1005;
	/** http请求失败 */
	public static final int ERR_HTTP_REQUEST = -1006;
	/** 未执行sdk初始化 */
	public static final int ERR_NULL_SDK = -1007;
	/** 支付失败 */
	public static final int ERR_PAY_FAILED = -1008;
	/** 支付超时 */
	public static final int ERR_TIME_OUT = -1009;
	/** 更新失败 */
	public static final int ERR_UPDATE_FAILED = -1010;
	/** 预处理失败 */
	public static final int ERR_PREPARE_FAILED = -1011;
	/** 加载配置信息失败 */
	public static final int ERR_LOAD_FAILED = -1012;
	/** 正在处理支付 */
	public static final int ERR_IS_PROCESSING = -1013;
}
