/*
 * Wraps the list of VIP items and holds nothing else. Each VipItem is a plain bean whose fields
 * are reached only through its accessors.
 */
package com.iflytek.business.vipprivilege.bean;

import java.util.List;

/**
 * The VIP offers: one item per level, with its price in fen and its carrier pay code.
 */
public class Vip {
    /**
     * Null until setVipItems is called. The getter returns the stored list itself, so changes made
     * through it change this object.
     */
    private List<VipItem> vipItems;

    public List<VipItem> getVipItems() {
        return vipItems;
    }

    public void setVipItems(List<VipItem> vipItems) {
        this.vipItems = vipItems;
    }

    /**
     * Static nested class, so an item can be built without an outer Vip.
     */
    public static class VipItem {
        private String vipLevelMsg;
        /**
         * Display text, while price below is an int. The two are set separately, and nothing keeps
         * them in step.
         */
        private String showPrice;
        /**
         * Reads 0 until set.
         */
        private int price;
        private String chargeType;
        private String code;
        /**
         * Separate from code, with its own accessors; nothing links the two values.
         */
        private String carrierCode;

        public String getVipLevelMsg() {
            return vipLevelMsg;
        }

        public void setVipLevelMsg(String vipLevelMsg) {
            this.vipLevelMsg = vipLevelMsg;
        }

        public String getShowPrice() {
            return showPrice;
        }

        public void setShowPrice(String showPrice) {
            this.showPrice = showPrice;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getChargeType() {
            return chargeType;
        }

        public void setChargeType(String chargeType) {
            this.chargeType = chargeType;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCarrierCode() {
            return carrierCode;
        }

        public void setCarrierCode(String carrierCode) {
            this.carrierCode = carrierCode;
        }
    }
}
