package com.iflytek.business.content.download;

/**
 * The envelope of a portal reply: a status (1000 is success), a message and the data.
 */
public class Response {
    private int status;
    private String message;
    private Object data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
