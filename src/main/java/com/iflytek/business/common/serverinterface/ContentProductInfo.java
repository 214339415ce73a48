package com.iflytek.business.common.serverinterface;

/**
 * A content's order state and product, as the CMCC server describes it.
 */
public class ContentProductInfo {
	public boolean isOrdered = false;
	public int chargMode = 0;
	public String productID = null;
}
