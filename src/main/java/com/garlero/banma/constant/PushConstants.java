/*
 * Type codes for user, system and recommendation pushes, and the URI prefixes a push target may
 * start with.
 */
package com.garlero.banma.constant;

/**
 * <pre>
 *     desc   : push常量参数
 * </pre>
 */
public class PushConstants {

    /**
     * 用户信息
     */
    public static final int USER_MESSAGE = 1;
    /**
     * 系统信息
     */
    public static final int SYSTEM_MESSAGE = 2;

    /**
     * 推荐游戏信息
     */
    public static final int RECOMMEND_MESSAGE = 3;

    /**
     * These are prefixes rather than full URIs; the http and https entries cover plain web links
     * alongside the custom scheme.
     */
    public static final String GAME_REDIRECT = "daxiang://game";

    public static final String COMMENT_REDIRECT = "daxiang://comment";

    public static final String MESSAGE_REDIRECT = "daxiang://message";

    public static final String HTTP_REDIRECT = "http://";

    public static final String HTTPS_REDIRECT = "https://";

    public static final String IS_BACK_TO_HOME = "isBackToHome";

}
