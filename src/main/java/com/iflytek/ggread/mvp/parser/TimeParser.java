/*
 * Reads the "time" value of a JSON response as a long, zero when it is absent or not numeric.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class TimeParser extends AbstractParser<Long> {

    @Override
    public Long parse(String result) throws Exception {
        return new JSONObject(result).optLong("time");
    }

}
