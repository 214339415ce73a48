/*
 * Reads "balance" as a double narrowed to float; a missing or non-numeric value gives NaN.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class BalanceParser extends AbstractParser<Float> {

    @Override
    public Float parse(String result) throws Exception {
        return (float) new JSONObject(result).optDouble("balance");
    }

}
