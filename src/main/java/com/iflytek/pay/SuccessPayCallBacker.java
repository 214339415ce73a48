/*
 * Pay callback whose TAG is the given provider type; paySuccess defers entirely to the base class.
 */
package com.iflytek.pay;

import com.iflytek.pay.abstracts.PayCallBacker;

public class SuccessPayCallBacker extends PayCallBacker {
	public SuccessPayCallBacker(String provider_type) {
		this.TAG = provider_type;
	}
	@Override
	public void paySuccess() {
		super.paySuccess();
	}
	

}
