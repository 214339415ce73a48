package com.iflytek.business.purchase;

/**
 * Plain holder filled by parsePurchasePlanList from the JSON keys "price", "coins", "chapterNum"
 * and "description".
 */
public class PurchasePlan {
	// 商品价格
	private float mPrice = 0;
	// 金币数
	private int mCoins = 0;
	// 可选章数
	private int mNums = 0;
	// 说明
	private String mDesc = null;

	/**
	 * @return the mPrice
	 */
	public float getPrice() {
		return mPrice;
	}

	/**
	 * @param mPrice
	 *            the mPrice to set
	 */
	public void setPrice(float mPrice) {
		this.mPrice = mPrice;
	}

	/**
	 * @return the mCoins
	 */
	public int getCoins() {
		return mCoins;
	}

	/**
	 * @param mCoins
	 *            the mCoins to set
	 */
	public void setCoins(int mCoins) {
		this.mCoins = mCoins;
	}

	/**
	 * @return the mNums
	 */
	public int getNums() {
		return mNums;
	}

	/**
	 * @param mNums
	 *            the mNums to set
	 */
	public void setNums(int mNums) {
		this.mNums = mNums;
	}

	/**
	 * @return the mDesc
	 */
	public String getDesc() {
		return mDesc;
	}

	/**
	 * @param mDesc
	 *            the mDesc to set
	 */
	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}
}
