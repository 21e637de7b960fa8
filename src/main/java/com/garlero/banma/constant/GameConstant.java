/*
 * Holds the shared key names used to pass game, review, tag, keyword and paging values between
 * screens and requests, plus a few fixed numbers for the game list and recommend feed. Two places
 * that exchange a value must use the same constant, or the lookup finds nothing.
 */
package com.garlero.banma.constant;

/**
 * <pre>
 *     desc   : 游戏常量类
 * </pre>
 */
public class GameConstant {
    public static final int MSG_NEXT_TOP_IMAGE = 0;

    /**
     * These hold key names for a zip path and an apk path; the paths themselves are supplied by
     * callers.
     */
    public static final String ZIP_FILE_PATH = "zipFilePath";

    public static final String APK_FILE_PATH = "apkFilePath";
    public static final String CONTENT = "content";
    public static final String IMG_TOKENS = "img_tokens";
    public static final String REPLY_TO_ID = "reply_to_id";
    public static final String GAME = "game";

    /**
     * REVIEW_BEAN and TAG are key names used for lookups, not text shown to the user.
     */
    public final static String REVIEW_BEAN = "reviewBean";

    public final static String TAG = "tag";
    /**
     * 游戏列表包装的TAG标示
     */
    public final static String GAME_LIST_WRAPPER = "gameListWrapper";

    /**
     * 热门游戏标签包装的TAG标示
     */
    public final static String HOT_GAME_TAG_WRAPPER = "hotGameTagWrapper";

    public static final String CURRENT_INDEX_TAG = "currentIndex";

    public static final String IMAGES_TAG = "images";
    /**
     * 游戏详情头部的高度的Key
     */
    public static final String GAME_HEADER_HEIGHT = "game_header_height";

    public static final String GAME_ID = "game_id";
    /**
     * 游戏列表的limit
     */
    public static final String LIMIT = "limit";
    /**
     * TAG ID标示
     */
    public static final String TAG_ID = "tag_id";

    /**
     * 关键字请求参数key
     */
    public static final String KEYWORD = "keyword";

    public static final String GOTO = "goto";

    public static final String REVIEW_ID = "review_id";

    /**
     * The plural keys review_ids and comment_ids differ from the singular review_id, so use the
     * one the receiving side reads.
     */
    public static final String REVIEW_IDS = "review_ids";

    public static final String COMMENT_IDS = "comment_ids";

    public static final String RATING = "rating";

    /**
     * 没有下一页时的页码
     */
    public static final String LAST_ID_EMPTY_VALUE = "0";

    /**
     * Unlike the keys around it, this constant is a display value, not a key name.
     */
    public static final String LIKE_MAX_TEXT = "999+";

    /**
     * 标签名称
     */
    public static final String TAG_NAME = "tag_name";
    /**
     * 热门标签的最大数量
     */
    public static final int TAG_HOT_GAME_LIMIT = 18;
    /**
     * 推荐流自动轮播时间间隔(毫秒)
     */
    public static final int RECOMMEND_TOP_NEXT_INTERVAL = 3000;
}
