/*
 * Loads the book store's channel list for a view. loadChannels asks a BookStoreChannelModel for
 * the channels and forwards the listener's events to the view, showing progress around the request
 * and passing on either the list or an error signal. Each presenter creates and owns its own model
 * instance in the constructor.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.BookStoreChannelModel;
import com.iflytek.ggread.mvp.view.IBookStoreChannelsView;
import com.obvelia.ObveLiaChannelData;

import java.util.List;

/**
 * 书城模块频道获取的Presenter
 *
 */
public class BookStoreChannelsPresenter {

    private IBookStoreChannelsView bookStoreChannelsView;
    private BookStoreChannelModel bookStoreChannelModel;

    public BookStoreChannelsPresenter(IBookStoreChannelsView bookStoreChannelsView) {
        this.bookStoreChannelsView = bookStoreChannelsView;
        this.bookStoreChannelModel = new BookStoreChannelModel();
    }

    public void loadChannels() {
        bookStoreChannelModel.loadChannels(new BookStoreChannelModel.OnLoadBookStoreChannelsListener() {
            @Override
            public void onSuccess(List<ObveLiaChannelData> channels) {
                bookStoreChannelsView.showChannels(channels);
            }

            @Override
            public void onStart() {
                bookStoreChannelsView.showProgress();
            }

            @Override
            public void onFailure(Exception e) {
                // The failure is reported without detail: the exception is dropped, and the view's
                // showError receives null.
                bookStoreChannelsView.showError(null);
            }

            @Override
            public void onComplete() {
                bookStoreChannelsView.hideProgress();
            }

        });
    }
}
