package com.iflytek.lab.exception;

/**
 * An error of a request or an action: a code (the server's status, the HTTP status or one of the
 * client's negative codes) and its message.
 */
public class IflyException extends Exception {
    private final String code;

    public IflyException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "IflyException{code=" + code + ", message=" + getMessage() + "}";
    }
}
