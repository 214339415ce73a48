/*
 * Keeps only orderNo from a web pay reply, for both order creation and confirmation. A missing key
 * gives an empty string, and malformed JSON gives an unfilled Order.
 */
package com.iflytek.business.vipprivilege.parser;

import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * 
 * WEB支付下单返回JSON解析类
 *
 */
public class WebPayUrlParser extends AbstractParser<Order> {

	@Override
	public Order parse(String json) throws Exception {
		Order obj = new Order();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				obj.setOrderNo(jsonObject.optString("orderNo"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
