/*
 * Parses a JSON balance response into a Float taken from its "ticket" field.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * 咪咕余额解析器
 */

public class MiGuBalanceParser extends AbstractParser<Float> {
    @Override
    public Float parse(String result) throws Exception {

        JSONObject jsonObject = new JSONObject(result);
        // A missing or non-numeric "ticket" makes optDouble return NaN, and the cast keeps it as
        // NaN rather than failing.
        float ticket = (float) jsonObject.optDouble("ticket");
        return ticket;
    }
}
