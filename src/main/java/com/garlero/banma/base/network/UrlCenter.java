package com.garlero.banma.base.network;

/**
 * app接口地址集
 */

public class UrlCenter {

    /**
     * 服务器地址
     */
    public static final String BASE = System.getProperty("banma.server", "http://www.app-host.example/");
    /**
     * 服务器api-host地址
     */
    public static final String HOST = BASE + "api/";
    /**
     * 创建游戏评论
     * auth token
     * game_id 游戏ID
     * review_id 回复某条评论
     * user_id uID回复某人评论，需要context + review_id
     * context 评论内容
     */
    public static final String COMMIT_COMMENT = "comment/commit";

    /**
     * 获取游戏评论列表
     * game_id 游戏ID
     * limit 显示条数
     * page 页码，默认1
     */
    public static final String GET_COMMENT_LIST = "comment/list";

    /**
     * 收到过评论的列表
     * auth token
     * limit 显示条数
     * page 页码，默认1
     */
    public static final String COMMENT_ON_ME = "comment/list-on-me";

    /**
     * 发送过评论的列表
     * auth token
     * limit 显示条数
     * page 页码，默认1
     */
    public static final String COMMENT_BY_ME = "comment/list-by-me";

    /**
     * 删除评论
     * auth token
     * comment_id 评论ID
     */
    public static final String DELETE_COMMENT = "comment/delete";

    /**
     * 用户回财记列表
     * auth token
     * page 页码，默认1
     * limit  显示条数
     */
    public static final String GET_USER_REVIEWS = "user/reviews";

    /**
     * 回财记列表
     * game_id
     * page 页码，默认1
     * limit 显示条数
     */
    public static final String GET_REVIEW_LIST   = "review/list";

    /**
     * 返回卡片详情
     *
     * @param review_id
     */
    public static final String GET_REVIEW_DETAIL = "review/detail";

    /**
     * 回财记点赞
     * auth token
     * review_id 回财记ID
     */
    public static final String LIKE_REVIEW = "review/like";
    /**
     * 回财记点踩
     * auth token
     * review_id 回财记ID
     */
    public static final String DISLIKE_REVIEW = "review/dislike";

    /**
     * 创建回财记
     * auth token
     * game_id 游戏ID
     * total_usd 总充值，美元
     * item_usd 道具消耗，美元
     * item_rmb 道具花销，人民币
     * context 回财记内容
     *
     */
    public static final String COMMIT_REVIEW = "review/commit";

    /**
     * 删除回财记
     * auth token
     * review_id 回财记ID
     */
    public static final String DELETE_REVIEW = "review/delete";

    /**
     * 请求验证码
     * @phone+email 手机号或邮箱
     * @type 验证码类型
     *  register - 注册
     *  resetpwd - 重置密码
     */
    public final static String SEND_VCODE = "auth/vcode";

    /**
     * 核对验证码
     * phone+email 手机号或邮箱
     * code 验证码
     */
    public final static String CHECK_VCODE = "auth/check-vcode";

    /**
     * 验证通过，重置密码
     *
     * @phone+email 手机号或邮箱
     * signature
     * password 密码，至少4位
     */
    public final static String RESET_PWD = "auth/setpwd";

    /**
     * 用户登录
     * @username  手机号或邮箱
     * @password  密码
     * @push_token 推送通道调取接口
     * @push_channel 推送通道：XIAOMI小米、HUAWEI华为
     */
    public final static String POST_LOGIN = "auth/login";

    /**
     * 用户注册
     * @username  手机号或邮箱
     * @password  密码
     * @push_token 推送通道调取接口
     * @push_channel 推送通道：XIAOMI小米、HUAWEI华为
     */
    public final static String POST_REGISTER = "auth/register";

    /**
     * 微信登录
     * @push_token 推送通道调取接口
     * @push_channel 推送通道：XIAOMI小米、HUAWEI华为
     */
    public final static String WEIXIN_LOGIN = "auth/weixin/login";

    /**
     * 微博登录
     * @push_token 推送通道调取接口
     * @push_channel 推送通道：XIAOMI小米、HUAWEI华为
     */
    public final static String WEIBO_LOGIN = "auth/weibo/login";

    /**
     * QQ登录
     * @push_token 推送通道调取接口
     * @push_channel 推送通道：XIAOMI小米、HUAWEI华为
     */
    public final static String QQ_LOGIN = "auth/qq/login";

    /**
     * 获取用户信息
     *
     * @return
     */
    public final static String GET_USER_INFO = "user/info";

    /**
     * 新通知数量
     * token
     */
    public final static String NEW_NOTICE = "user/new-notice";

    /**
     * 更新个人信息
     * token
     * nickname 昵称
     * gender 性别 male-男，female-女，secret-保密
     * qq qq
     * email 邮箱
     */
    public final static String SET_USER_INFO = "user/edit-profile";

    /**
     * 上传头像
     * token
     * image_token 七牛返回的图片 key, 通过获取七牛token的服务得到, 用户可以随机生成图片token, 然后同时调用获取七牛token的服务和上传图片到七牛, 从而减少服务器请求次数
     */
    public final static String UPLOAD_AVATAR = "user/edit-profile";

    /**
     * 上传图片
     * token
     * image_token 七牛返回的图片 key, 通过获取七牛token的服务得到, 用户可以随机生成图片token, 然后同时调用获取七牛token的服务和上传图片到七牛, 从而减少服务器请求次数
     */
    public final static String UPLOAD_IMAGE = "image/upload";

    /**
     * 添加推送
     *
     * @rid 注册ID
     * @type 推送类型XIAOMI
     * @token
     */
    public final static String PUSH_REGISTER = "push/register";

    /**
     * 游戏列表
     *
     * @tag 筛选条件标签
     * @limit 每页显示数量
     * @page 显示页码
     * @param keyword 筛选条件关键词
     * @param token
     */
    public final static String GET_GAME_LIST = "game/list";

    /**
     * 游戏搜索
     * 标签 - key - 游戏标签ID
     * 关键字 - keyword - 关键字
     * 分页 - page - 分页数, 每页10个条目
     *
     */
    public final static String SEARCH_GAME = "game/search";

    /**
     * 获取热门标签
     * game_id
     *
     */
    public final static String GET_HOT_TAG_LIST = "game/hot_tags";

    /**
     * 推荐游戏列表
     *
     * @limit 每页显示数量
     * @page 显示页码
     */
    public static final String GET_RECOMMEND = "recommend/list";

    /**
     * 游戏详情
     *
     * @param token
     * @param game_id 游戏ID
     * @return
     */
    public static final String GET_GAME_DETAIL = "game/details";

    /**
     * 标签列表（游戏标签分类）
     * page 显示页码
     * limit 显示数量
     */
    public static final String GET_TAG = "tag/list";

    /**
     * 热门游戏，get
     */
    public static final String GET_GAME_POPULAR = "game/popular";

    /**
     * 已安装的游戏
     * device_token
     * packages: [
     * {package:'包名',installed_at:125420},
     * {package:'包名',installed_at:125420}
     * ]
     * installed_at是页游安装时的时间戳,毫秒
     */
    public static final String GET_INSTALLED_GAMES = "game/installed_games";

    // 游戏收藏相关
    /**
     * 收藏
     *
     * @param game_id 游戏ID
     * @param token
     */
    public static final String FAVOR_GAME = "game/favor";

    /**
     * 取消收藏
     *
     * @param game_id 游戏ID
     * @param token
     */
    public static final String DISFAVOR_GAME = "game/disfavor";

    /**
     * 收藏列表
     *
     * @param limit 每页显示数量
     * @param page  当前页码
     * @param token
     */
    public static final String GET_FAVORITES = "user/favorites";

    // 游戏消息相关

    /**
     * 消息列表
     *
     * @param limit 每页显示数量
     * @param page  当前页码
     * @param token
     * @return
     */
    public static final String MESSAGE_LIST = "message/list";

    /**
     * 消息详情
     *
     * @param limit      每页显示数量
     * @param message_id
     * @param token
     * @return
     */
    public static final String MESSAGE_DETAIL = "message/detail";

    /**
     * 玩过游戏列表
     *
     * @param limit 每页显示数量
     * @param page  当前页码
     * @param token
     * @return
     */
    public static final String GET_PLAYED_LIST = "game/played-list";

    /**
     * 玩过游戏托管
     *
     * @param played_list
     * @param token
     * @return
     */
    public static final String SYNC_PLAYED = "game/sync-played";

    /**
     * 剔除游戏
     *
     * @param game_id
     * @param token
     * @return
     */
    public static final String DETACH_PLAYED = "game/detach-played";

    /**
     * 关于应用(说明)
     */
    public static final String AGREEMENT = BASE + "agreement";

    /**
     * 玩过游戏/收藏游戏统计
     *
     * @param token
     * @return
     */
    public static final String PLAY_COLLECT_GAME_COUNT = "user/stats";
}
