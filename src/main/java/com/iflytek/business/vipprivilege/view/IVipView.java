/*
 * Declares what the VIP offers' screen gives to and takes from the code that loads offers, pay
 * info, the account and the pay pages. The screen supplies the user id, order number, retry count,
 * phone and CpCode. Each request answers on a matching success or failure callback, and failures
 * carry an IflyException.
 */
package com.iflytek.business.vipprivilege.view;

import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.business.vipprivilege.bean.PayInfo;
import com.iflytek.business.vipprivilege.bean.Vip;
import com.iflytek.lab.exception.IflyException;

/**
 * The VIP offers' screen.
 */
public interface IVipView {
    void onVipsGetSuccess(Vip vip);

    void onVipsGetFailed(IflyException e);

    int getRetryCount();

    String getOrderNo();

    void onGetPayInfoSuccess(PayInfo payInfo);

    void onGetPayInfoFailed(IflyException e);

    String getUsrId();

    void onGetAccountInfoSuccess(AccountInfo info);

    void onGetAccountInfoFailed(IflyException e);

    String getCpCode();

    String getPhone();

    void onGetWapPayUrlSuccess(Order order);

    void onGetWapPayUrlFailed(IflyException e);

    void onDoWebPayUrlSuccess(Order order);

    void onDoWebPayUrlFailed(IflyException e);

    void onVipItemSelected(int position, Vip.VipItem item);
}
