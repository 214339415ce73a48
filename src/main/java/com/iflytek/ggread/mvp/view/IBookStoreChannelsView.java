/*
 * View callback that receives a list of book store channels to display.
 */
package com.iflytek.ggread.mvp.view;

import com.obvelia.ObveLiaChannelData;

import java.util.List;

public interface IBookStoreChannelsView extends IView {
    void showChannels (List<ObveLiaChannelData> channels);
}
