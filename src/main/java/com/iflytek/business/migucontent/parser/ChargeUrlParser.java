/*
 * Pulls the recharge page URL from the "chargeurl" field of the response.
 */
package com.iflytek.business.migucontent.parser;

import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;

import org.json.JSONObject;

public class ChargeUrlParser extends AbstractParser<String> {

    @Override
    public String parse(String json) throws Exception {
        // Stays null when the body is not valid JSON; a missing key gives optString's default
        // instead.
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            Logging.d("ChargeUrlParser", json);

            url = jsonObj.optString("chargeurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
