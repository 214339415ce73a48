package com.iflytek.business.vipprivilege.view;

import com.iflytek.lab.exception.IflyException;

/**
 * A screen that registers the VIP service's token.
 */
public interface ISerRegisterView {
    void onVipSerRegisterSuccess();

    void onVipSerRegisterFailed(IflyException e);
}
