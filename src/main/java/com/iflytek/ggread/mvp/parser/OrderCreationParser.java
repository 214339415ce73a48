/*
 * Extracts the "orderId" string from a JSON response.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreationParser extends AbstractParser<String> {

    @Override
    public String parse(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            return resultJson.optString("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON is logged and answered with null rather than an exception, so callers
        // must check for null; a missing key gives an empty string.
        return null;
    }

}
