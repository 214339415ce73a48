/*
 * Extracts the user's token string from a JSON response. A missing "token" key gives optString's
 * default empty string rather than null.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * 用户的Token解析器
 */

public class MiGuTokenParser extends AbstractParser<String> {
    @Override
    public String parse(String result) throws Exception {
        /**
         * 拿到用户的Token
         */
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.optString("token");
    }
}
