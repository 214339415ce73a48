/*
 * A Serializable holder, so a payment can be passed as one object; it has only getters and
 * setters, with no checks on its values.
 */
package com.iflytek.pay.beans;

import java.io.Serializable;

/**
 * A phone-bill payment to open: price in fen, phone, CP code and user.
 */
public class OpenPayBean implements Serializable {
    /**
     * An amount in fen, where 100 fen is one yuan. An int therefore caps at 2147483647 fen, about
     * 21.47 million yuan.
     */
    private int price;
    private String phone;
    private String cpCode;
    private String userId;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
