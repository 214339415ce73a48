/*
 * Turns the account reply into an AccountInfo; parse failures are printed, and the object is
 * returned as filled so far.
 */
package com.iflytek.business.vipprivilege.parser;

import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;

import org.json.JSONObject;

public class AccountParser extends AbstractParser<AccountInfo>{


	@Override
	public AccountInfo parse(String json) throws Exception {
		AccountInfo obj = new AccountInfo();
		try {
			JSONObject jsonObj = new JSONObject(json);
			Logging.d("AccountParser", json);
			// A missing service_time gives "", so Long.valueOf throws and the balance stays unset.
			obj.setExpirationTime(Long.valueOf(jsonObj.optString("service_time")));
			obj.setBalance(jsonObj.optString("balance"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
