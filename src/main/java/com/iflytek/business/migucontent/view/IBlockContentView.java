/*
 * Receiver for the block book list result: the list on success, the exception on failure.
 */
package com.iflytek.business.migucontent.view;

import com.iflytek.business.migucontent.bean.CoverItem;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

public interface IBlockContentView {
    void setBookList(List<CoverItem> result);

    void onGetBookListFailed(IflyException ex);
}
