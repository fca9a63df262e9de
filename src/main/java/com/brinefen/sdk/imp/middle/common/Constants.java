/*
 * Shared values for the SDK. It holds key strings for configuration and for extras passed between
 * activities and pages, the server base URLs and API version, and the function codes that
 * YoFiViewBuilder switches on to choose a page. It also defines gravity bit flags and int-valued
 * enums for request fields. Each enum carries a mutable int exposed through getValue and setValue.
 */
package com.brinefen.sdk.imp.middle.common;

/**
 * Description:常量设置
 * <p/>
 */
public class Constants {

    //log tag
    public static final String TAG = "YoFiSdk";

    public static final String PRE_FUNCTION_CODE = "PRE_FUNCTION_CODE";


    //服务器正式地址
    public static final String SERVER_URL = "https://sdk.gateway.vendor.example/";
    /*******调试API**************/
    public static final String DEBUG_SERVER_URL = "https://test.sdk.gateway.vendor.example/";

	/**
	 * 服务器地址版本号
	 */
    public static final String VERSION = "v1";

	/**
	 * 渠道名称头key
	 */
    public static final String YOFI_CHANNEL = "YOFI_CHANNEL";

    public static final String YOFI_IS_DEBUG = "IS_DEBUG";
    public static final String GATEWAY = "GATEWAY";
    public static final String SANDBOX = "SANDBOX";
	/**
	 * 是否注册QQ
	 */
    public static final String QQ_APPID = "QQ_APPID";
	/**
	 * 是否注册微信
	 */
    public static final String WECHAT_APPID = "WECHAT_APPID";
    /**
     * 是否使用WebBrowser打开H5
     */
    public static final String BOTH_H5 = "BOTH_H5";
	/**
	 * 是否注册微博
	 */
    public static final String WEIBO_APPID = "WEIBO_APPID";
	/**
	 * 渠道的appid
	 */
    public static final String YOFI_APPID = "YOFI_APPID";
	/**
	 * APPKEY
	 */
    public static final String YOFI_APPKEY = "YOFI_APPKEY";
	/**
	 * 私钥
	 */
    public static final String YOFI_PRIVATEKEY = "YOFI_PRIVATEKEY";
	/**
	 * 设备的IMEI号
	 */
    public static final String YOFI_IMEI = "YOFI_IMEI";
	/**
	 * 目标包名
	 */
    public static final String YOFI_PACKAGENAME = "YOFI_PACKAGENAME";
	/**
	 * 目标类名
	 */
    public static final String CLSS_NAME = "CLSS_NAME";
    /**
     * 启动游戏的Main类名
     */
    public static final String MAIN_ACTIVITY = "YoFiGame.MainActivity.Path";
	/**
	 * 用来判断是横屏还是竖屏
	 */
    public static final String IS_LANDSCAPE = "IS_LANDSCAPE";
	/**
	 * 初始化
	 */
    public static final String YOFI_INITIALIZED = "YOFI_INITIALIZED";
	/**
	 * 注册关闭
	 */
    public static final int FUNC_CODE_REGISTER_CLOSE = 200;
	/**
	 * 登录界面
	 */
    public static final int FUNC_CODE_LOGIN = 1;
	/**
	 * 注册界面
	 */
    public static final int FUNC_CODE_REGISTER = 2;
	/**
	 * 支付界面
	 */
    public static final int FUNC_CODE_PAY = 3;
	/**
	 * 设置界面
	 */
    public static final int FUNC_CODE_SETTINGS = 4;
	/**
	 * 设置界面非游戏
	 */
    public static final int FUNC_CODE_NOSETTINGS = 5;
	/**
	 * 修改密码或找回密码界面
	 */
    public static final int FUNC_CODE_CHANGE_PASSWORD = 6;
	/**
	 * 找回密码
	 */
    public static final int FUNC_CODE_FIND_PASSWORD = 7;
	/**
	 * 悬浮按钮界面
	 */
    public static final int FUNC_CODE_FLOAT = 8;
	/**
	 * 绑定手机号码
	 */
    public static final int FUNC_CODE_BIND_PHONE = 9;
	/**
	 * 切换账号界面
	 */
    public static final int FUNC_CODE_SWITCH_ACCOUNT = 10;
	/**
	 * 协议界面
	 */
    public static final int FUNC_CODE_PROTOCOL = 11;
	/**
	 * 实名认证界面
	 */
    public static final int FUNC_CODE_CERTIFICATION = 12;
	/**
	 * 修改密码
	 */
    public static final int FUNC_CODE_MODIFY_PASSWORD = 13;
	/**
	 * 防沉迷政策提示界面
	 */
    public static final int FUNC_CODE_ADDICTION_POLICY = 14;
	/**
	 * 防沉迷提示界面
	 */
    public static final int FUNC_CODE_ADDICTION_ALERT = 15;
	/**
	 * 联系我们
	 */
    public static final int FUNC_CODE_CONTACT = 16;
	/**
	 * 检测版本
	 */
    public static final int FUNC_CODE_CHECK_UPDATE = 17;
	/**
	 * 登录中界面
	 */
    public static final int FUNC_CODE_LOGING = 18;
	/**
	 * 登录中界面（不可取消）
	 */
    public static final int FUNC_CODE_LOGING_NOTCANCEL = 1801;
	/**
	 * 登录第三方
	 */
    public static final int WECHAT_CODE = 1;
	
	/**
	 * 支付回调广播
	 */
    public static final String WECHAT_PAY_BROADCAST = "WECHAT_PAY_BROADCAST";
	
	/**
	 * 第三方登录回调广播
	 */
    public static final String WECHAT_BROADCAST = "WECHAT_BROADCAST";
	
	/**
	 * 界面功能码
	 */
    public static final String FUNCTION_CODE = "FUNCTION_CODE";
	/**
	 * 服务器返回code
	 */
    public static final String ERROR_CODE = "errCode";
	/**
	 * 服务器返回错误信息
	 */
    public static final String ERROR_STR = "errStr";


    /**
     * Client version string, kept separate from VERSION, the server API version above.
     */
    public static final String CLIENT_VERSION = "V1.0.1";
    public static final String SHOW_BACK = "SHOW_BACK";
    public static final String EXTEND_INFO = "EXTEND_INFO";
    public static final String SIGN_NAME = "sign";

    //------------传递参数key，Activity间，Activity-页面间---------------------------
    public static final String APP_NAME = "APP_NAME";
    public static final String APP_ORDER_ID = "APP_ORDER_ID";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String ADDICITION = "ADDICITION";
    public static final String ACCOUNT ="ACCOUNT";
    public static final String FORCE_AUTHEN = "FORCE_AUTHEN";
    public static final String YOFI_INSTALLED = "YOFI_INSTALLED";
    public static final String PAY_INFO = "PAY_INFO";
    public static final String PROFILE = "PROFILE";
    public static final String CONTENT = "CONTENT";
    public static final String GRAVITY = "GRAVITY";
    /**
     * The gravity values are bit flags that combine with OR: TOP 1 | BOTTOM 2 gives 3,
     * CENTER_VERTICAL.
     */
    public static final int GRAVITY_TOP = 1;//0001
    public static final int GRAVITY_BOTTOM = 2;
    public static final int GRAVITY_CENTER_VERTICAL = 3;//.0011
    public static final int GRAVITY_LEFT = 4;//.0100
    /**
     * LEFT 4 | RIGHT 8 gives 12, and CENTER_VERTICAL 3 | CENTER_HORIZONTA 12 gives 15, CENTER.
     */
    public static final int GRAVITY_CENTER_HORIZONTA = 12;//1100
    public static final int GRAVITY_RIGHT = 8;
    public static final int GRAVITY_CENTER = 15; //1111
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String DIRECT_LOGIN = "DIRECT_LOGIN";
    public static final String SCOPE = "";
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String WECHAT_PARTNERID = "WECHAT_PARTNERID";

    public static final int USERACCOUNT = 2;
    public static final int DEFAULTACCOUNT = 1;
    /**
     * No case in YoFiViewBuilder handles 1201, so create returns null for it.
     */
    public static final int FUNC_CODE_CERTIFICATION_FINISH = 1201;


    /**
     * 支付渠道
     */
    public enum PAY_TYPE {
        /**
         * ALI 1, WECHAT 2, WEB 3, SANDBOX 99; getValue returns the int that is sent or compared,
         * not the ordinal.
         */
        ALI(1), WECHAT(2), WEB(3), SANDBOX(99);

        private int value;

        PAY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Enum constants are process-wide singletons, so setValue changes what getValue returns
         * for every later caller of this constant.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * 登录方式
     */
    public enum LOGIN_TYPE {
        /**
         * Values start at 0 with TOURIST, unlike PAY_TYPE, which starts at 1.
         */
        TOURIST(0), PHONE(1), WECHAT(2), QQ(3), WEIBO(4);

        private int value;

        LOGIN_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Shares constant names with LOGIN_TYPE but not their values, e.g. TOURIST is 3 here and 0 in
     * LOGIN_TYPE, so the two must not be mixed.
     */
    public enum ADDICITION_TYPE {
        PRELOGIN(0), LOGIN(1), PAY(2), TOURIST(3), PRETOURIST(4);

        private int value;

        ADDICITION_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * 系统类型
     */
    public enum SYSTEM_TYPE {
        /**
         * ANDROID 1, IOS 2.
         */
        ANDROID(1), IOS(2);

        private int value;

        SYSTEM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * 版本更新类型
     */
    public enum UPDATE_TYPE {
        /**
         * NONE 0, NOTPOSSIBLE 1, POSSIBLE 2.
         */
        NONE(0), NOTPOSSIBLE(1), POSSIBLE(2);

        private int value;

        UPDATE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * 提交类型
     */
    public enum SUBMIT_TYPE {
        /**
         * CREATE 1, LOGIN 2, LEVELUP 3.
         */
        CREATE(1), LOGIN(2), LEVELUP(3);

        private int value;

        SUBMIT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * USER 0, PRIVATE 1.
     */
    public enum PROFILE_TYPE {
        USER(0), PRIVATE(1);

        private int value;

        PROFILE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
