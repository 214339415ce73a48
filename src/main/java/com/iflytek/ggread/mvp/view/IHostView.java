package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Host;
import java.util.List;

/**
 * A screen that lists the narrators.
 */
public interface IHostView extends IView {
    void showHosts(List<Host> hosts);
}
