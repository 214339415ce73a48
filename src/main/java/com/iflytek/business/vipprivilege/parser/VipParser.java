/*
 * Builds a Vip whose item list mirrors the reply's list array, one VipItem per entry.
 */
package com.iflytek.business.vipprivilege.parser;

import com.iflytek.business.vipprivilege.bean.Vip;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipParser extends AbstractParser<Vip> {


	@Override
	public Vip parse(String json) throws Exception {
		Vip obj = new Vip();
		try {
			JSONObject jsonObj = new JSONObject(json);
			Logging.d("VipParser", json);
			List<Vip.VipItem> items = new ArrayList<Vip.VipItem>();
			// Every field read uses a throwing getter, so a missing list or any bad entry ends the
			// loop.
			JSONArray arry = jsonObj.getJSONArray("list");
			for (int i = 0; i < arry.length(); i++) {
				Vip.VipItem item = new Vip.VipItem();
				JSONObject arryItem = arry.getJSONObject(i);
				item.setVipLevelMsg(arryItem.getString("name"));
				item.setShowPrice(arryItem.getString("showPrice"));
				item.setPrice(arryItem.getInt("price"));
				item.setChargeType(arryItem.getString("chargeType"));

				item.setCode(arryItem.getString("code"));
				item.setCarrierCode(arryItem.getString("carrierCode"));
				items.add(item);
			}
			// The list is set only after all entries parse, so on failure the Vip gets no items
			// rather than a partial list.
			obj.setVipItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
