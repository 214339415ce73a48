/*
 * Backs a list or grid of recharge buttons with a fixed set of four options built in the
 * constructor: prices 1, 2, 5 and 9, with given-coin rates 0, 0, 1 and 3. Positions map directly
 * to list indices. getView shows only the price followed by the yuan sign, and the rate is stored
 * but not displayed.
 */
package com.iflytek.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.ggread.R;

import java.util.ArrayList;
import java.util.List;

public class RechargeItemAdapter extends BaseAdapter {

	private List<RechargeItem> mList = new ArrayList<RechargeItem>();
	private Context mContext = null;

	public RechargeItemAdapter(Context ctx) {
		mContext = ctx;

		RechargeItem item1 = new RechargeItem();
		item1.setGivenCoinRate(0);
		item1.setPrice(1);

		RechargeItem item2 = new RechargeItem();
		item2.setGivenCoinRate(0);
		item2.setPrice(2);

		RechargeItem item5 = new RechargeItem();
		item5.setGivenCoinRate(1);
		item5.setPrice(5);

		RechargeItem item9 = new RechargeItem();
		item9.setGivenCoinRate(3);
		item9.setPrice(9);

		mList.add(item1);
		mList.add(item2);
		mList.add(item5);
		mList.add(item9);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The item id is simply the position.
		return pos;
	}

	@Override
	public View getView(int pos, View conView, ViewGroup parent) {

		// A new view is inflated on every call, so conView is never reused. The layout's root must
		// be a TextView, or the cast below fails.
		View view = LayoutInflater.from(mContext).inflate(R.layout.recharge_btn_item, null);
		int price = mList.get(pos).getPrice();
		// For example, price 5 is shown as "5元".
		String priceStr = Integer.toString(price) + "元";
		((TextView) view).setText(priceStr);

		return view;
	}

}
