package com.iflytek.business.vipprivilege.bean;

/**
 * A VIP account: its balance and its VIP expiry in seconds (-1 when unknown).
 */
public class AccountInfo {
    private String balance;
    private long expirationTime = -1;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }
}
