package com.iflytek.business.vipprivilege.bean;

/**
 * String identifiers for the web, wap and sms payment channels.
 */
public class ChargeType {

    // web 网上支付
    public static String web_pay="web.pay";
    // wap 网上支付
    public static String wap_pay="wap.pay";
    // sms 短信支付
    public static String sms_pay="sms.pay";
}
