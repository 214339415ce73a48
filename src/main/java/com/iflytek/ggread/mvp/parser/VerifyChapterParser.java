/*
 * Reports true only when the "verifyResult" field equals 1; a missing or any other value gives
 * false.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class VerifyChapterParser extends AbstractParser<Boolean> {

    @Override
    public Boolean parse(String result) throws Exception {
        return new JSONObject(result).optInt("verifyResult") == 1;
    }

}
