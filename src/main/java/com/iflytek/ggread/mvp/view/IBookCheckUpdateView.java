/*
 * Supplies the shelf's book ids to check and receives either the update info or the failure.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.BookUpdateInfoWrapper;
import com.iflytek.lab.exception.IflyException;

/**
 * The shelf's check for new chapters.
 */
public interface IBookCheckUpdateView extends IView {
    String getBookIds();

    void onCheckUpdateSuccess(BookUpdateInfoWrapper wrapper);

    void onCheckUpdateFailed(IflyException e);
}
