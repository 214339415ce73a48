/*
 * Mutable holder for one recharge option: an integer price and a float given-coin rate, defaulting
 * to 1 and 0.
 */
package com.iflytek.view.adapter;

public class RechargeItem {
	
	private float mGivenCoinRate = 0f;
	private int mPrice = 1;

	public float getGivenCoinRate() {
		return mGivenCoinRate;
	}

	public void setGivenCoinRate(float mGivenCoinRate) {
		this.mGivenCoinRate = mGivenCoinRate;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int mPrice) {
		this.mPrice = mPrice;
	}

}
