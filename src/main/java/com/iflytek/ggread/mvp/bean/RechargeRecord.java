/*
 * A plain Serializable holder for one recharge order as the server sends it. Every field, the
 * price included, stays a string, and nothing is checked or parsed here.
 */
package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;

/**
 * A recharge order and how to pay it: by SMS (port, message), a wap page (url) or a verify code.
 */
public class RechargeRecord implements Serializable {
    private String id;
    private String carrier;
    private String type;
    /**
     * Kept as text; callers parse it when they need a number.
     */
    private String price;
    private String port;
    private String message;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints all seven fields for logging; fields that were never set print as null.
        return "RechargeRecord{id=" + id + ", carrier=" + carrier + ", type=" + type + ", price=" + price
                + ", port=" + port + ", message=" + message + ", url=" + url + "}";
    }
}
