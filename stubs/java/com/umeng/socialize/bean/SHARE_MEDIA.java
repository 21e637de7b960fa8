package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list (the share SDK is served by no registry).
 */
public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
