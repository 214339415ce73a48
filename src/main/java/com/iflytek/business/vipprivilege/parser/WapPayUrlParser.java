/*
 * Reads the wap.pay reply into an Order holding the order number, with wapOrderUrl as the pay URL.
 * Missing keys give empty strings, and malformed JSON gives an unfilled Order.
 */
package com.iflytek.business.vipprivilege.parser;

import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * 
 * wap手机支付下单返回JSON解析类
 *
 */
public class WapPayUrlParser extends AbstractParser<Order> {

	@Override
	public Order parse(String json) throws Exception {
		Order obj = new Order();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				obj.setOrderNo(jsonObject.optString("orderNo"));
				obj.setPayUrl(jsonObject.optString("wapOrderUrl"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
