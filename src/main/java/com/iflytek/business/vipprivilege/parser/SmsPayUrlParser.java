/*
 * Parses the sms.pay reply into an Order with the order number, SMS port and SMS content.
 */
package com.iflytek.business.vipprivilege.parser;

import android.util.Log;

import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

/**
 * 
 * SMS支付
 */
public class SmsPayUrlParser extends AbstractParser<Order> {

	@Override
	public Order parse(String json) throws Exception {
		Order obj = new Order();
		try {
			Log.d("SmsPayUrlParser", "json=" + json);
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				obj.setOrderNo(jsonObject.optString("orderNo"));
				obj.setSmsPort(jsonObject.optString("smsPort"));
				// Unlike the reads above, getString throws when smsContent is missing; the catch
				// then returns the Order with only the number and port set.
				obj.setSmsContent(jsonObject.getString("smsContent"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
