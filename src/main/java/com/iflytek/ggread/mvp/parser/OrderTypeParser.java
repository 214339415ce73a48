/*
 * Maps JSON into OrderType objects. parse handles one object with type, price and description, and
 * parseList narrows a response to its "orderList" array before handing it to the inherited list
 * parsing.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.lab.net.AbstractParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeParser extends AbstractParser<OrderType> {

    @Override
    public OrderType parse(String result) {

        try {
            JSONObject obj = new JSONObject(result);
            OrderType ot = new OrderType();
            ot.setType(obj.optString("type"));
            // optDouble yields NaN for a missing or non-numeric price, and the float cast keeps it
            // NaN.
            ot.setPrice((float) obj.optDouble("price"));
            ot.setDescription(obj.optString("description"));
            return ot;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ArrayList<OrderType> parseList(String result) throws Exception {

        JSONObject jObj = new JSONObject(result);
        JSONArray typeArray = jObj.optJSONArray("orderList");
        // A response without the array gives an empty list rather than null.
        if (typeArray == null) {
            return new ArrayList<OrderType>();
        }

        return super.parseList(typeArray.toString());
    }

}
