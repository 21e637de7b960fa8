/*
 * Key names for stored user profile fields, login request parameters and paging, plus the codes
 * for each login platform. The USER_* keys name the stored profile entries that UserManager reads
 * and writes.
 */
package com.garlero.banma.constant;

/**
 * <pre>
 *     desc   : 用户常量类
 * </pre>
 */
public class UserConstant {

    public static final String LAST_ID = "last_id";

    public final static String USER_TOKEN = "user_token";

    public final static String USER_ID = "user_id";

    public final static String USER_NAME = "user_name";

    public final static String USER_SUMMARY = "user_summary";

    public final static String USER_PLATFORM = "user_platform";

    public final static String USER_VIP_TITLE = "user_viptitle";

    public final static String USER_AVATAR = "user_avatar";

    public final static String AVATAR = "avatar";

    public final static String NICKNAME = "nickname";

    public final static String SOURCE = "source";

    public final static String VCODE = "vcode";

    public final static String PASSWORD = "password";

    public final static String GENDER = "gender";

    public final static String USAGE = "usage";

    public final static String UID = "uid";

    /**
     * The constant is named PHONE but its value is "mobile", so match keys through the constant
     * rather than its name.
     */
    public final static String PHONE = "mobile";

    public final static String NAME = "name";

    public final static String ICONURL = "iconurl";

    /**
     * FROM_REGISTER and FROM_FORGET_PWD hold values, not key names.
     */
    public static final String FROM_REGISTER = "register";

    public static final String FROM_FORGET_PWD = "setpwd";

    // 用户消息
    public final static String LAST_MSG_TIME = "last_msg_time";
    /**
     * 用户登录方式
     */
    public static class PlatformType {
        /**
         * Platform codes start at 1, while UserManager.clearUser stores 0 and a missing entry
         * reads as -1, so neither of those matches any platform.
         */
        public static final int PHONE = 1;
        public static final int QQ = 2;
        public static final int WEIBO = 3;
        public static final int WEIXIN = 4;
    }

}
