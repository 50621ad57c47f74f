/*
 * Immutable code and message pair given to the wrapper's listeners. parseErr is only a static
 * shortcut for the constructor, and toString shows both fields for logging.
 */
package com.belmevia.ads.bean;

/** Error handed to the wrapper listeners: "9902" load failures, "9903" play/show failures. */
public class SxwlError {
    private final String code;
    private final String msg;

    public SxwlError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static SxwlError parseErr(String code, String msg) {
        return new SxwlError(code, msg);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "SxwlError{code=" + code + ", msg=" + msg + "}";
    }
}
