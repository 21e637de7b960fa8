package com.garlero.banma.base.network;

/**
 * 相关返回code标识
 */
public class ResultCode {

    //自定义相关code
    public final static int NOT_LOGIN = 1001;//未登录

}
