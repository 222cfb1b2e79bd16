/*
 * Gathers the string keys and integer codes shared across the SDK base package as constants of an
 * interface, so any class can read them by name or inherit them by implementing it. Most String
 * fields are property names whose text matches the field name, though several differ in spelling
 * or case. The int groups are small code sets declared beside a related key, such as the
 * orientation codes after SCR_ORIENTATION. There are no methods or state, and every field is
 * implicitly public, static and final.
 */
package com.netease.ntunisdk.base;

/**
 * Every field is a constant expression, so javac copies its value into each class that reads it; a
 * changed value here only reaches those callers once they are recompiled too.
 */
public interface ConstProp{
        /**
         * UID(for register and binding)
         */
		public final static String UID = "UIN";

        /**
         * GuestUid
         */
        public final static String ORIGIN_GUEST_UID = "ORIGIN_GUEST_UID";

        /**
         * UID(for game logic)
         */
		public final static String GAME_UID = "GAME_UID";
		
		/**
		 * FULL_UID(include channel info)
		 */
		public final static String FULL_UID = "FULL_UIN";
		
		/**
		 * Unlike most keys here this one is lowercase, and String comparison is case-sensitive, so
		 * the text "APP_DATA" would not match it.
		 */
		public final static String APP_DATA = "app_data";

        public final static String APPSFLYER_DEV_KEY = "APPSFLYER_DEV_KEY";

		/**
		 * APP_NAME
		 */
		public final static String APP_NAME = "APP_NAME";
		
		/**
		 * Lowercase region values, declared apart from the uppercase key GAME_REGION further down.
		 */
		public final static String GAME_REGION_ASIA = "asia";
		
		public final static String GAME_REGION_US = "us";
		
		public final static String USR_NAME = "USR_NAME";
		
		/**
		 * Timeline key
		 */
		public final static String TIMELINE_KEY = "TIMELINE_KEY";
		
		public final static String SESSION = "SESSION";
		
		/**
		 * Session for not login
		 */
		public final static String S_NOT_LOGIN_SESSION = "not_login";
		
		/**
		 * Application ID used by each product
		 */
		public final static String APP_KEY = "APP_KEY";

		public final static String CP_KEY = "CP_KEY";

		public final static String APP_SECRET = "APP_SECRET";
		
		public final static String APPID = "APPID";
		
		public final static String PLATFORM_KEY = "PLATFORM_KEY";
		
		public final static String CHANNEL_ID = "CHANNEL_ID";
		
		/**
		 * For external start page
		 */
		public final static String EXTERNAL_CHANNEL = "EXTERNAL_CHANNEL";

		/**
		 * The Game name in gamecenter
		 */
		public final static String GAME_NAME = "GAME_NAME";
		
		public final static String APP_CHANNEL = "APP_CHANNEL";

        public final static String ADVERTISER_APPID = "ADVERTISER_APPID";

		public final static String CHANNEL_UNKNOW = "CHANNEL_UNKNOW";
		
		public final static String PSEUDO_UID = "0";
		public final static String INVALID_UID = "";
		public final static String SERVER_ID = "SERVER_ID";
        public final static String GAME_REGION = "GAME_REGION";
		public final static String USERINFO_UID = "USERINFO_UID";
		public final static String USERINFO_NAME= "USERINFO_NAME";
		public final static String USERINFO_GRADE = "USERINFO_GRADE";
		public final static String USERINFO_ORG = "USERINFO_ORG";
		public final static String USERINFO_VIP = "USERINFO_VIP";
		public final static String USERINFO_BALANCE = "USERINFO_BALANCE";
		public final static String USERINFO_DATATYPE = "USERINFO_DATATYPE";
		public final static String CREATE_ROLE = "CREATE_ROLE";
		public final static String USERINFO_HOSTNAME = "USERINFO_HOSTNAME";
		public final static String USERINFO_HOSTID = "USERINFO_HOSTID";
		
		public final static String TIMESTAMP = "TIMESTAMP";
		public final static String UDID = "UDID";
		public final static String ALLOW_CONTINUE_PAY = "ALLOW_CONTINUE_PAY";
		
		public final static String PAY_CB_URL = "PAY_CB_URL";
		
		public final static String INVALID_DEVICE_ID = "unknown_device";
		public final static String DEVICE_ID = "DEVICE_ID";
		public final static String DEVICE_IP = "DEVICE_IP";
		
		/**
		 * Three distinct codes, 0 to 2, for the listener callback choices named CALLER, UI and GL.
		 */
		public final static int LISTENER_CB_CALLER = 0;
		public final static int LISTENER_CB_UI = 1;
		public final static int LISTENER_CB_GL = 2;
		
		public final static String SHARE_CALLER_THREAD = "SHARE_CALLER_THREAD";
		public final static String LOGIN_CALLER_THREAD = "LOGIN_CALLER_THREAD";
		public final static String LOGOUT_CALLER_THREAD = "LOGOUT_CALLER_THREAD";
		public final static String EXIT_CALLER_THREAD = "EXIT_CALLER_THREAD";
		public final static String LEAVE_SDK_CALLER_THREAD = "LOGIN_CALLER_THREAD";
		public final static String RANK_CALLER_THREAD = "RANK_CALLER_THREAD";
		public final static String FRIEND_CALLER_THREAD = "FRIEND_CALLER_THREAD";
		public final static String ORDER_CALLER_THREAD = "ORDER_CALLER_THREAD";
		public final static String CONTINUE_CALLER_THREAD = "CONTINUE_CALLER_THREAD";
		
		/**
		 * Float literal; 10000 is below 2^24, so it is held exactly as a float and compares
		 * against other float values without rounding.
		 */
		public final static float C_MAX_PRICE = 10000f;
		
		/**
		 * Login kinds numbered 0 to 5 with no gaps, with UNLOGIN at 0.
		 */
		public final static int AUTH_UNLOGIN = 0;
		public final static int AUTH_NATIVE = 1;
		public final static int AUTH_GUEST = 2;
		public final static int AUTH_WEIBO = 3;
		public final static int AUTH_FACEBOOK = 4;
		public final static int AUTH_GOOGLE = 5;
		
		public final static String LOGIN_CHANNEL = "LOGIN_CHANNEL";
		public final static String LOGIN_STAT = "LOGIN_STAT";
		/**
		 * Three login states, 0 to 2, declared just after the LOGIN_STAT key, with NOT_LOGIN at 0.
		 */
		public final static int E_LS_NOT_LOGIN = 0;
		public final static int E_LS_LOGIN_OK = 1;
		public final static int E_LS_NEED_GS_CONFIRM = 2;
		
		public final static String REFRESH_TOKEN = "REFRESH_TOKEN";
		
		public final static String ENABLE_EXLOGIN_GUEST = "ENABLE_EXLOGIN_GUEST";
		public final static String ENABLE_EXLOGIN_WEIBO = "ENABLE_EXLOGIN_WEIBO";
		
		/**
		 * These fields are named MODE_ but their key text starts with FEATURE_, so MODE_HAS_GUEST
		 * reads "FEATURE_HAS_GUEST"; string matches must use the FEATURE_ form.
		 */
		public final static String MODE_NEED_UNITED_LOGIN = "FEATURE_NEED_UNITED_LOGIN";
		public final static String MODE_HAS_PAUSE_VIEW = "FEATURE_HAS_PAUSE_VIEW";
		public final static String MODE_HAS_GUEST = "FEATURE_HAS_GUEST";
		public final static String MODE_HAS_GUEST_BIND = "FEATURE_HAS_GUEST_BIND";
		public final static String MODE_HAS_MANAGER = "FEATURE_HAS_MANAGER";
		public final static String MODE_HAS_RANK = "FEATURE_HAS_RANK";
		public final static String MODE_HAS_FRIEND = "FEATURE_HAS_FRIEND";
		public final static String MODE_HAS_LOGOUT = "FEATURE_HAS_LOGOUT";
		public final static String MODE_HAS_SHARE = "FEATURE_HAS_SHARE";
		public final static String MODE_HAS_MOREGAME_BTN = "FEATURE_HAS_MOREGAME_BTN";
		public final static String MODE_EXIT_VIEW = "FEATURE_EXIT_VIEW";
		
		/**
		 * DEBUG模式，用于切换日志输出
		 */
		public final static String DEBUG_MODE = "DEBUG_MODE";
		/**
		 * 正式发布模式
		 */
		public final static int DEBUG_MODE_FALSE = 0;
		/**
		 * 调试模式
		 */
		public final static int DEBUG_MODE_TRUE = 1;
		
		
		public final static int PAY_COOLPAD = 6;

        public final static String PAYTYPE = "PAYTYPE";
        public final static String CPID = "CPID";
        public final static String PAYCODE = "PAYCODE";
        public final static String RSA_PRIVATE = "RSA_PRIVATE";
        public final static String RSA_PUBLIC = "RSA_PUBLIC";
        public final static String CPCODE = "CPCODE";

		
		public final static String SCR_ORIENTATION = "SCR_ORIENTATION";
		/**
		 * 自动, 自适应, 智能旋转，同 横屏1-2-3
		 */
		public final static int E_SO_AUTO = 4;
		/**
		 * 竖屏
		 */
		public final static int E_SO_PORTRAIT = 1;
		/**
		 * 横屏, home建在右侧
		 */
		public final static int E_SO_LANDSCAPE = 2;
		/**
		 * 逆向横屏, home建在左侧
		 */
		public final static int E_SO_LANDSCAPE_REVERSE = 3;
		/**
		* 横屏传感器,同横屏2-3, 但支持横屏自适应感应时切换
		*/
		public final static int E_SO_LANDSCAPE_SENSOR = 5;

		
		/**
		 * 不显示闪屏 
		 */
		public final static int NOT_HAS_SPLASH = 0;
		/**
		 * 显示闪屏 
		 */
		public final static int HAS_SPLASH = 1;
		
		/**
		 * The NOT_HAS_SPLASH and HAS_SPLASH codes just above, 0 and 1, are declared beside this
		 * key.
		 */
		public final static String SPLASH = "SPLASH";
		
		/**
		 * Lowercase like APP_DATA, so only the exact text "rate" matches; CURRENCY below is
		 * lowercase as well.
		 */
		public final static String RATE = "rate";

		public final static String CURRENCY = "currency";

		public final static String EXCHANGE_UNIT = "EXCHANGE_UNIT";
		public final static String EXCHANGE_RATE = "EXCHANGE_RATE";
		
		public final static String PACKET_ID = "PACKET_ID";
		
		public static final String GAME_INNER_SWITCH_USER = "GAME_INNER_SWITCH_USER";
		
		public static final String IS_ANTI_ADDICTION = "IS_ANTI_ADDICTION";
		
		public static final String FORUM_URL = "FORUM_URL";
		public static final String FORUM_TITLE = "FORUM_TITLE";
		
		public static final String GAME_ENGINE = "GAME_ENGINE";
		
		/**
		 * Engine codes 0 to 2 declared after the GAME_ENGINE key, with COCOS at 0.
		 */
		public static final int ENGINE_COCOS = 0;
		
		public static final int ENGINE_UNITY3D = 1;
		
		public static final int ENGINE_NEOX = 2;
		
		public static final String SPLASH_COLOR = "SPLASH_COLOR";
		
		public final static String SPLASH_TIME = "SPLASH_TIME";


        /**
         * 注册id
         */
        public final static String USER_ID = "USER_ID";

        public static final String CC_SHOW_FPS_SETTING = "CC_SHOW_FPS_SETTING";
        public static final String CC_DEFAULT_FPS = "CC_DEFAULT_FPS";


        public final static String SDK_NAME = "SDK_NAME";
        
        public final static String FLOAT_BTN_POS = "FLOAT_BTN_POS";
        
        /**
         * Eight positions numbered 1 to 8 with no 0 code, so a zero int names none of these
         * positions.
         */
        public final static int FLOAT_BTN_POS_LEFT_TOP = 1;
        
        public final static int FLOAT_BTN_POS_LEFT_CENTER = 2;
        
        public final static int FLOAT_BTN_POS_LEFT_BOTTOM = 3;
        
        public final static int FLOAT_BTN_POS_RIGHT_TOP = 4;
        
        public final static int FLOAT_BTN_POS_RIGHT_CENTER = 5;
        
        public final static int FLOAT_BTN_POS_RIGHT_BOTTOM = 6;
        
        public final static int FLOAT_BTN_POS_CENTER_TOP = 7;
        
        public final static int FLOAT_BTN_POS_CENTER_BOTTOM = 8;

        public static final String BUOY_PRIVATEKEY = "BUOY_PRIVATEKEY";

        public static final String LAUNCHER_NAME = "LAUNCHER_NAME";

        public static final String SDK_UPDATE_CHECK_STRICT = "SDK_UPDATE_CHECK_STRICT";
        
}
