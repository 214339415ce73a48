/*
 * Reads "orderId" from an order-confirmation JSON response. Unlike the other parsers here, it
 * catches parse errors itself instead of throwing them.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咪咕订单确认的解析器
 */
public class OrderConfirmParser extends AbstractParser<String> {
    @Override
    public String parse(String result) {

        // If the text is not valid JSON, the JSONException is printed and swallowed, and null is
        // returned. A valid object without "orderId" returns an empty string instead.
        String orderId = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            orderId = jsonObject.optString("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderId;
    }
}
