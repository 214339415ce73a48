package com.iflytek.pay.helper;

/**
 * The carrier billing SDK's helper: the log tag of its payments.
 */
public class YDMMPayHelper {
    public static final String TAG_YDMM_PAY = "YDMMPay";
}
