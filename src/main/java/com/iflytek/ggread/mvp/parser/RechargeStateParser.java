/*
 * Returns the "result" string of a JSON response, or an empty string when the key is absent.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class RechargeStateParser extends AbstractParser<String> {

    @Override
    public String parse(String result) throws Exception {
        return new JSONObject(result).optString("result");
    }

}
