/*
 * Extracts the token field from the base.init reply. A null or malformed body yields null, while a
 * body lacking the field yields an empty string.
 */
package com.iflytek.business.vipprivilege.parser;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser extends AbstractParser<String> {


	@Override
	public String parse(String json) throws Exception {
		String token = null;
		if(json != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				token = jsonObj.optString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return token;
	}


}
