/*
 * Reads the SDK order reply into an Order: orderNo, plus ex_code stored as the SMS port. Missing
 * keys become empty strings, and malformed JSON yields an Order with nothing set.
 */
package com.iflytek.business.vipprivilege.parser;

import android.util.Log;

import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * 移动SDK支付下单返回JSON解析类
 *
 */
public class OSdkPayUrlParser extends AbstractParser<Order> {

	@Override
	public Order parse(String json) throws Exception {
		Order obj = new Order();
		try {
			Log.d("SmsPayUrlParser", "json=" + json);
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				obj.setOrderNo(jsonObject.optString("orderNo"));
				obj.setSmsPort(jsonObject.optString("ex_code"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
