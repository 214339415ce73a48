package com.iflytek.ggread.net;

/**
 * An error of a pay request.
 */
public class GuGuException extends Exception {
    public GuGuException(String message) {
        super(message);
    }
}
