/*
 * Plain bean of String fields with a getter and setter for each. Every value is kept as text,
 * price and result included, so callers compare or parse it themselves. All fields start null.
 */
package com.iflytek.business.vipprivilege.bean;

/**
 * The pay state of an order on the VIP/pay platform.
 */
public class PayInfo {
    private String orderNo;
    private String code;
    private String price;
    /**
     * The accessors keep this spelling, getUsrId and setUsrId.
     */
    private String usrId;
    private String customized;
    private String result;
    private String resultMsg;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getCustomized() {
        return customized;
    }

    public void setCustomized(String customized) {
        this.customized = customized;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
