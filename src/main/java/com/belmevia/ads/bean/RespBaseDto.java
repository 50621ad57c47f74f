package com.belmevia.ads.bean;

/** Envelope of the backend's answers: code 200 means success. */
public class RespBaseDto<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
