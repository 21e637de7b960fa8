/*
 * Key names for message beans, version and notice flags, device identifiers, web page extras,
 * notification events and push switches, used when values are passed or stored by key.
 */
package com.garlero.banma.constant;

/**
 * <pre>
 *     desc   : 全局常量参数
 * </pre>
 */
public class SystemConstant {
    /**
     * Bean keys must match their exact spelling and case, because lookups by key are
     * case-sensitive.
     */
    public final static String MESSAGE_BEAN = "MessageBean";

    public final static String MESSAGE_COMMENT_BEAN = "MessageCommentBean";

    public final static String HAS_NEW_VERSION = "has_new_version";
    public final static String NEW_NOTICE = "new_notice";

    /**
     * Device token and device id are separate keys, so storing one leaves the other unchanged.
     */
    public final static String DEVICE_TOKEN = "device_token";
    public final static String DEVICE_ID = "device_id";

    public final static String MESSAGE_ID = "id";

    public final static String WEB_URL_KEY = "web_url";

    public final static String WEB_URL_TITLE = "web_title";
    public final static String WEB_IS_BACK_HOME = "web_back_home";

    //通知栏关闭
    public final static String NOTIFICATION_CANCELLED = "notification_cancelled";
    //通知栏点击
    public final static String NOTIFICATION_CLICKED = "notification_clicked";
    //安装后删除
    public static final String DELETE_AFTER_INSTALL = "delete_after_install";

    /*游戏通知*/
    public static final String PUSH_GAME_NOTICE = "push_game_notice";
    /**
     * 系统通知
     */
    public static final String PUSH_SYS_NOTICE = "push_sys_notice";
    /*推荐通知*/
    public static final String PUSH_RECOMMEND = "push_recommend";

}
