/*
 * Supplies the phone number and receives the recharge URL or the failure.
 */
package com.iflytek.business.migucontent.view;

import com.iflytek.lab.exception.IflyException;

public interface IRechargeView {

    String getPhone();

    void setRechargeUrl(String url);

    void onGetRechargeUrlFailed(IflyException ex);

}
