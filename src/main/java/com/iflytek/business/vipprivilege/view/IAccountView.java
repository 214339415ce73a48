package com.iflytek.business.vipprivilege.view;

import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * A screen that shows the VIP account.
 */
public interface IAccountView {
    String getUsrId();

    void onGetAccountInfoSuccess(AccountInfo info);

    void onGetAccountInfoFailed(IflyException e);
}
