/*
 * Book detail screen contract: supplies the book id, then receives the loaded book or the failure.
 */
package com.iflytek.business.migucontent.view;

import com.iflytek.business.migucontent.bean.MiguBook;
import com.iflytek.lab.exception.IflyException;

public interface IBookView {

    String getBookId();

    void setBookDetail(MiguBook book);

    void onGetBookDetailFailed(IflyException ex);
}
