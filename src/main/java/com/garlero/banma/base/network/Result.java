package com.garlero.banma.base.network;

/**
 * The server's response envelope: code 1 is success, msg the message, result the payload.
 */
public class Result<T> {

    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
