package com.garlero.banma.base.event;

/**
 * 消息类型
 */

public enum ActionType {
    //登录成功后退出 refresh_head
    EDIT_USER_INFO,
    //依据SP更新头像
    UPDATE_AVATAR,
    //点击从通知栏通过系统通知登录
    LOGIN_NOTICE,
    //左右滑动切换专栏或专区
    REVIEW_CHANGE,
    //评论详情页退出
    REVIEW_DETAIL_QUIT,
    //通知列表显示删除图标
    SHOW_DELETE_UI,
    //通知列表隐藏删除图标
    NOTICE_HIDE_DELETE_UI,
    //专栏，专区评论删除
    REVIEW_DELETE,
    //话题图集详情删除
    POST_IMAGE_DELETE,
    //我的游戏，我的主机游戏删除
    INFO_MY_REVIEW_DELETE,
    //我的-我的评价删除
    REVIEW_MY_REVIEW_DELETE,
    //更新游戏信息总数据
    UPDATE_PLAYED_AND_COLLECT_COUNT,
    //云更新APK文件正在下载
    APK_CHANGED,
    //安装包Apk信息实例更新
    INSTALL_INFO_UPDATE,
    //APK文件解压中
    UNZIPING,
    //APK文件解压完成
    UNZIP_FINISH,
    //评论数更新
    COMMENT_COUNT_CHANGE,
    //点赞状态修改（取消点赞，点赞）
    LIKE_CHANGE,
    //关注标签显示状态修改
    TAG_SHOW_CHANGE,
}
