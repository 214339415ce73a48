/*
 * Maps the order-query reply onto a PayInfo field by field, storing thirdUid as the user id. Every
 * read uses optString, so absent keys become empty strings and only malformed JSON leaves the
 * object unfilled.
 */
package com.iflytek.business.vipprivilege.parser;

import com.iflytek.business.vipprivilege.bean.PayInfo;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;

import org.json.JSONObject;

public class PayInfoParser extends AbstractParser<PayInfo>{

	@Override
	public PayInfo parse(String json) throws Exception {
		PayInfo obj = new PayInfo();
		try {
			JSONObject jsonObj = new JSONObject(json);
			Logging.d("PayInfoParser", json);
			obj.setOrderNo(jsonObj.optString("orderNo"));
			obj.setCode(jsonObj.optString("code"));
			obj.setPrice(jsonObj.optString("price"));
			obj.setUsrId(jsonObj.optString("thirdUid"));
			obj.setCustomized(jsonObj.optString("customized"));
			obj.setResult(jsonObj.optString("result"));
			obj.setResultMsg(jsonObj.optString("resultMsg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
