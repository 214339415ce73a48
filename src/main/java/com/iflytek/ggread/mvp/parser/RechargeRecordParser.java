/*
 * Builds a RechargeRecord from one JSON object of string fields; the "coin" value goes into the
 * price field.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class RechargeRecordParser extends AbstractParser<RechargeRecord> {

    @Override
    public RechargeRecord parse(String result) {

        try {
            JSONObject obj = new JSONObject(result);
            RechargeRecord rr = new RechargeRecord();
            rr.setId(obj.optString("rechargeId"));
            rr.setCarrier(obj.optString("carrier"));
            rr.setType(obj.optString("type"));
            rr.setPrice(obj.optString("coin"));
            rr.setPort(obj.optString("port"));
            rr.setMessage(obj.optString("message"));
            rr.setUrl(obj.optString("url"));
            return rr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, not only malformed JSON, is logged and turned into a null result.
        return null;
    }

}
