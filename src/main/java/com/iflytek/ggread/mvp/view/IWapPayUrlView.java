/*
 * View contract that supplies the phone and cp code, then receives the WAP pay URL or its error.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.net.GuGuException;

public interface IWapPayUrlView extends IView {
    String getCpCode ();

    String getPhone();

    void onGetUrlSuccess (String wapOrderUrl);

    void onGetUrlFailed (GuGuException e);
}
